/*
 * Maps a method name to a class in the same package, found by naming convention, and builds it
 * reflectively with the id and raw params JSON. A missing class, or one that is not a Command,
 * yields an UnsupportedMethodCommand.
 */
package com.beldevel.dev2waldo.devisor.api;

import com.beldevel.dev2waldo.devisor.DeVISorException;

import org.apache.commons.lang.WordUtils;

class CommandFactory {

  private static final String PACKAGE = CommandFactory.class.getPackage().getName();

  static Command create(String id, String method, String paramsJson) throws DeVISorException {
    Class<?> commandClass;

    try {
      commandClass = Class.forName(PACKAGE + "." + formatName(method) + "Command", false,
          CommandFactory.class.getClassLoader());
    } catch (ClassNotFoundException ex) {
      return new UnsupportedMethodCommand(id, method);
    }

    if (!Command.class.isAssignableFrom(commandClass)) {
      return new UnsupportedMethodCommand(id, method);
    }

    try {
      // Each command needs a (String, String) constructor; if one is missing or construction
      // throws, the failure is rethrown as a DeVISorException.
      return (Command) commandClass.getDeclaredConstructor(String.class, String.class).newInstance(id, paramsJson);
    } catch (Exception e) {
      throw new DeVISorException(e);
    }
  }

  // Turns a snake_case method name into the CamelCase prefix of its command class.
  private static String formatName(String method) {
    // For example, "execute_sparql_query" becomes "Execute Sparql Query" and then
    // "ExecuteSparqlQuery"; capitalizeFully also lowercases, so upper-case input maps to the same
    // name.
    return WordUtils.capitalizeFully(method.trim().replaceAll("_", " ")).replaceAll(" ", "");
  }

}
