package com.beldevel.bvr;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader over the jar files of users' function groups and the libraries they depend on.
 */
public class CustomBuiltinFuncLoader extends URLClassLoader {

    /**
     * Constructs a class loader over the given jar files.
     * 
     * @param urls The URLs of the jar files.
     * @param parent The class loader to which loading is delegated first.
     */
    public CustomBuiltinFuncLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /**
     * Adds a jar file to those this class loader loads from.
     * 
     * @param path The path of a jar file.
     * @exception MalformedURLException Thrown if the path can't be made a URL.
     */
    public void addFile(String path) throws MalformedURLException {
        addURL(new File(path).toURI().toURL());
    }

    /**
     * Converts paths of files to URLs.
     * 
     * @param paths The paths of files.
     * @return The URLs of the files.
     * @exception MalformedURLException Thrown if a path can't be made a URL.
     */
    public static URL[] path2URL(String[] paths) throws MalformedURLException {
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            urls[i] = new File(paths[i]).toURI().toURL();
        }
        return urls;
    }

}
