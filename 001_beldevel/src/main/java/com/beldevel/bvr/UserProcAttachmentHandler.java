/*
 * Reads the description of a user-supplied function group and loads and registers that group with
 * a function registry. The group's class name, type and main jar are kept in three maps keyed by
 * the group name, and dependent jars go in a shared set. These are filled either by the validating
 * constructor or by parsing a descriptor file with extractProcAttachmentInfo, and one of the two
 * must happen before registerUserFunctionGroup. Registration builds a class loader over the
 * libraries, adds each group's jar and loads its class. It then creates the group by reflection
 * and registers it, wrapped if it is an API group.
 */
package com.beldevel.bvr;

import com.beldevel.api.procAtt.UserFunctionGroup;
import com.beldevel.bvr.compile.FunctionRegistry;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.function.UserPAUtil;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserProcAttachmentHandler {

	private final static String LOAD_REG = "Failed to register user's procedural attachment";
	private final static String INTERNAL_INVALID_INPUT = "Internal error. Invalid input";
	private final static String FUNCGROUP_CONSTRUCTOR =
			"User's function group does not have the expected constructor";
	public final static String TYPE_INTERNAL = "internal";
	public final static String TYPE_API = "api";

	private static final BaseLogger log = new BaseLogger(UserProcAttachmentHandler.class);
	/**
	 * Filled by the constructor or by the parser and read by registerUserFunctionGroup, so
	 * whatever the parser stores here is what gets loaded.
	 */
	private Map<String, String> name2ClassName = new HashMap<String, String>();
	private Map<String, String> name2JarPath = new HashMap<String, String>();
	private Map<String, String> name2Type = new HashMap<String, String>();
	private Set<String> libPaths = new HashSet<String>();

	public UserProcAttachmentHandler() {
	}

	/**
	 * Keeps references to the caller's collections after checking that each map holds exactly one
	 * entry, and that this one name has an api or internal type, a class name and a jar path;
	 * libPaths may be empty but not null.
	 */
	public UserProcAttachmentHandler(Map<String, String> name2JarPath,
			Map<String, String> name2ClassName, Set<String> libPaths,
			Map<String, String> name2Type) throws Exception {

		// checking for valid input
		if (libPaths == null || name2ClassName == null || name2JarPath == null || name2Type == null) {
			throw new Exception("Input parameters to UserProcAttchmentHandler must not be null");
		}

		if (name2ClassName.size() != 1 || name2Type.size() != 1 || name2JarPath.size() != 1) {
			throw new Exception("Input parameters should contain information to construct exactly one function group");
		}

		// The group name comes from name2ClassName only, so if name2Type uses a different key, the
		// type lookup fails with "not specified".
		String name = name2ClassName.keySet().iterator().next(); // exactly, one function group
		String type = null;
		if ((type = name2Type.get(name)) == null) {
			throw new Exception("Type of function group " + name + " is not specified");
		} else if (!TYPE_API.equals(type) && !TYPE_INTERNAL.equals(type)) {
			throw new Exception("Type of function group " + name + " must be have value " + TYPE_API
					+ " or " + TYPE_INTERNAL + ".");
		}

		if (name2ClassName.get(name) == null) {
			throw new Exception("The class name for the function group " + name + " is not supplied.");
		}

		if (name2JarPath.get(name) == null) {
			throw new Exception("The path for the jar file for the function group " + name + " is not supplied.");
		}

		this.libPaths = libPaths;
		this.name2ClassName = name2ClassName;
		this.name2JarPath = name2JarPath;
		this.name2Type = name2Type;

		// further parameter validation is not performed
	}

	private boolean validName(String name) {
		return true;
	}

	/**
	 * States track how far the expected line order has got: name, then optional type, then class,
	 * jar, and finally lib lines.
	 */
	private enum ProcAttParseState {INIT, NAME, TYPE, CLASS, MAINJAR, DEPENDENTLIB};
	/**
	 * Returns false for a null or empty path, an unreadable file, or a file that never reaches a
	 * jar line. Only one group is read per file, because no state leads back to INIT. For example,
	 * the lines "name=m", "type=internal", "class=a.B", "jar=x.jar", "lib=l1.jar" and "l2.jar"
	 * give {m=a.B}, {m=x.jar}, {m=internal} and the libs {l1.jar, l2.jar}.
	 */
	public boolean extractProcAttachmentInfo(String procAttInfoFile) {

		if (procAttInfoFile == null || procAttInfoFile.length() <= 0) {
			return false;
		}

		ProcAttParseState state = ProcAttParseState.INIT;
		List<String> lines = MiscBvrUtils.readLinesInFile(procAttInfoFile, "utf8");
		if (lines == null) {
			return false;
		}

		String funcGroupName = null;
		String funcGroupTypeClass = null;
		int index = 0;
		for (String line0 : lines) {
			String line = line0.trim();

			// Blank and '#' lines are skipped in every state, including inside the trailing
			// library list.
			if (line.length() == 0 ||  line.startsWith("#")) {
				continue;
			}

			switch (state) {

			case INIT:
				index = line.indexOf("=");
				if (index > 0) {
					// checking for name
					if (line.substring(0, index).trim().equals("name")) {
						if (line.length() > index + 1) {
							line = line.substring(index + 1).trim(); // function group name
							if (line.length() > 0) {
								funcGroupName = line;
								state = ProcAttParseState.TYPE;
							}
						}
					}
				}
				break;

			case TYPE:
				index = line.indexOf("=");
				// The type is set to api before the line is inspected, so a group whose first line
				// after the name is "class=" keeps api as its type.
				name2Type.put(funcGroupName, TYPE_API);

				if (index > 0) {
					if (line.substring(0, index).trim().equals("type")) {
						if (line.length() > index + 1) {
							line = line.substring(index + 1).trim(); // function group type
							if (TYPE_INTERNAL.equals(line)) {
								name2Type.put(funcGroupName, TYPE_INTERNAL);
								state = ProcAttParseState.NAME;
							} else {
								name2Type.put(funcGroupName, TYPE_API);
								state = ProcAttParseState.NAME;
							}
						}
					} else if (line.substring(0, index).trim().equals("class")) {
						if (line.length() > index + 1) {
							line = line.substring(index + 1).trim();
							funcGroupTypeClass = line;
							if (line.length() > 0) {
								name2ClassName.put(funcGroupName, funcGroupTypeClass);
							}
							state = ProcAttParseState.CLASS;
						}
					} else {
						// Any other key is ignored and the state stays TYPE, so the parser keeps
						// waiting for type or class.
						break;
					}
				}
				break;

			case NAME:
				// to consider type=internal optional
				index = line.indexOf("=");
				if (index > 0) {
					// checking for class
					if (line.substring(0, index).trim().equals("class")) {
						if (line.length() > index + 1) {
							line = line.substring(index + 1).trim();
							funcGroupTypeClass = line;
							if (line.length() > 0) {
								name2ClassName.put(funcGroupName, funcGroupTypeClass);
							}
							state = ProcAttParseState.CLASS;
						}
					}
				}
				break;

			case CLASS:
				index = line.indexOf("=");
				if (index > 0) {
					if (line.substring(0, index).trim().equals("jar")) {
						if (line.length() > index + 1) {
							line = line.substring(index + 1).trim(); // main jar file
							if (line.length() > 0) {
								// An empty jar value still moves the state on to MAINJAR without
								// storing a path, so the file is accepted with no jar entry.
								name2JarPath.put(funcGroupName, line);
							}
							state = ProcAttParseState.MAINJAR;

							if (funcGroupName != null && funcGroupTypeClass != null && line != null) {
								funcGroupName = funcGroupTypeClass = line = null;
							} else {
								return false; // something went wrong
							}
						}
					} else {
						break; // invalid file
					}
				} else {
					break;    // invalid file
				}
				break;

			case MAINJAR:
				index = line.indexOf("=");
				// Lines before the first "lib=" are ignored; an empty "lib=" value still switches
				// to list mode without adding anything.
				if (index > 0 && line.substring(0, index).trim().equals("lib")) {
					state = ProcAttParseState.DEPENDENTLIB;
					if (line.length() > index + 1) {
						line = line.substring(index + 1).trim();
						if (line.length() > 0) {
							libPaths.add(line);
						}
					}
				}
				break;

			case DEPENDENTLIB:
				// Every later line is taken as a path as-is after trimming, even one holding "=",
				// and duplicates merge in the set.
				libPaths.add(line);
				break;
			}

		}

		// validity check based on the state (parse progression)
		if (state == ProcAttParseState.DEPENDENTLIB || state == ProcAttParseState.MAINJAR) {
			// Success means the jar line was reached; the lib lines are optional.
			return true;
		} else {
			return false;
		}
	} // End of extractProcAttachmentInfo()

	/**
	 * Throws on null arguments, on a failure to build the loader, and on any reflection failure,
	 * such as a missing class or constructor. Internal groups are registered directly, while API
	 * groups are wrapped first.
	 */
	public void registerUserFunctionGroup(ThingFactory stubs, Configuration cfg, FunctionRegistry reg)
			throws Exception {

		// Validating input
		if (stubs == null || cfg == null || reg == null) {
			throw new Exception(INTERNAL_INVALID_INPUT);
		}

		FunctionGroup funcGroup = null;
		Set<Map.Entry<String, String>> s = name2ClassName.entrySet();
		CustomBuiltinFuncLoader classLoader = null;

		// loading main or dependent libraries
		try {
			// One loader is built from the dependent libraries before the loop, with this class's
			// own loader as its parent.
			URL[] libURLs = CustomBuiltinFuncLoader.path2URL(libPaths.toArray(new String[0]));
			// creating custom class loader with all required libraries
			// using 'parent' class loader
			classLoader = new CustomBuiltinFuncLoader(libURLs, this.getClass().getClassLoader());
		} catch (Exception e) {
			throw new Exception(LOAD_REG, e);
		}

		// creating Function Groups and registering them with 
		// associated classes in corresponding jar files
		for (Map.Entry<String, String> entry : s) {
			Class<?> clazz = null;
			Constructor<?> constructor = null;
			String funcName = entry.getKey();
			String funcType = name2Type.get(funcName);
			String funcClass = entry.getValue();
			String jarPath = name2JarPath.get(funcName);
			// Each group's main jar is added to the shared loader before its class is loaded, so
			// jars added for earlier groups stay visible to later ones.
			classLoader.addFile(jarPath);

			// loading class for each function group
			clazz = classLoader.loadClass(funcClass);

			// creating class constructor
			// using standard constructor for build-in 
			// and api based constructor for user defined  
			if (TYPE_INTERNAL.equals(funcType)) {
				// getConstructor matches parameter types exactly, so the group class must declare
				// a public constructor whose types are the runtime classes of stubs and cfg, not
				// supertypes.
				constructor = clazz.getConstructor(stubs.getClass(), cfg.getClass());
				if (constructor != null) {
					funcGroup = (FunctionGroup) constructor.newInstance(stubs, cfg);
					reg.register(funcGroup);
				} else {
					throw new Exception(FUNCGROUP_CONSTRUCTOR);
				}
			}
			else {
				// API based function group
				UserFunctionGroup apiGroup = null;

				// API groups need a public no-argument constructor, and the new object must
				// implement UserFunctionGroup or the cast fails.
				constructor = clazz.getConstructor();
				if (constructor != null) {
					apiGroup = (UserFunctionGroup) constructor.newInstance();
				} else {
					throw new Exception(FUNCGROUP_CONSTRUCTOR);
				}

				UserPAUtil userPAUtil = new UserPAUtil();				
				// The user object is adapted into a FunctionGroup, with this class's logger passed
				// in, before registration.
				FunctionGroup wrappedFuncGroup = userPAUtil.wrappedUserFunctionGroup(apiGroup, log);
				reg.register(wrappedFuncGroup);
			} 

		}

	} // End of registerUserFunctionGroup()

	/**
	 * These package-level accessors return the live collections, not copies.
	 */
	Map<String, String> getName2ClassName() {return this.name2ClassName;}
	Map<String, String> getName2JarPath() {return this.name2JarPath;}
	Map<String, String> getName2Type() {return this.name2Type;}
	Set<String> getLibPaths() {return this.libPaths;}


	/**
	 * Parses a descriptor at a fixed path and prints the four collections, or reports that the
	 * file was invalid.
	 */
	public static void main(String args[]) {
		UserProcAttachmentHandler userProcAttHandler = new UserProcAttachmentHandler();
		if (userProcAttHandler.extractProcAttachmentInfo("/Users/user1/tmp/procAttDesc.txt")) {
			System.out.println("libPath:\n" + userProcAttHandler.getLibPaths());
			System.out.println("name2JarPath\n" + userProcAttHandler.getName2JarPath());
			System.out.println("name2ClassName\n" + userProcAttHandler.getName2ClassName());
			System.out.println("name2Type\n" + userProcAttHandler.getName2Type());
		} else {
			System.out.println("Invalid input file");
		}
	}
} // End of UserProcAttachmentHandler
