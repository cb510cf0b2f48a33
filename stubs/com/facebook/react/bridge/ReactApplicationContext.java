// Stand-in for React Native's ReactApplicationContext: the application context that holds the
// registered native modules, found by class or by the name JavaScript uses.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {

    private final Map<String, NativeModule> modules = new LinkedHashMap<String, NativeModule>();

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void registerNativeModules(List<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            modules.put(module.getName(), module);
        }
    }

    public NativeModule getNativeModule(String moduleName) {
        return modules.get(moduleName);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : modules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }
}
