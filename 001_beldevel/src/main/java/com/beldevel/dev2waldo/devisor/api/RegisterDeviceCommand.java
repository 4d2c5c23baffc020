/*
 * Acknowledges a device registration with a fixed success message, ignoring the params and storing
 * nothing.
 */
package com.beldevel.dev2waldo.devisor.api;

class RegisterDeviceCommand extends Command {

  RegisterDeviceCommand(String id, String paramsJson) {
    super(id, paramsJson);
  }

  @Override
  JsonRpcResponse execute() {
    return new JsonRpcResponse(id, "Device has been successfully registered.");
  }

}
