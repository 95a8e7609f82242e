package com.galtador.envelope.javacls;

import java.io.File;
import java.lang.instrument.Instrumentation;

public class JavaClsAgent {

    private static boolean isWindows() {
        return System.getProperties().getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1;
    }

    private static boolean isLinux() {
        return System.getProperties().getProperty("os.name").toUpperCase().indexOf("LINUX") != -1;
    }

    /**
     * @return
     * - folder path
     */
    private static String getFolderPath() {
        // get folder path from the JAR file
        String path = JavaClsAgent.class.getProtectionDomain().getCodeSource()
                                        .getLocation()
                                        .getPath()
                                        .replace("file:", "")
                                        .replaceAll("%20"," ");

        /*
        On windows paths are of the form: "/c:/..." and must be converted to: "c:/..."
          ^
          \
          But on linux: "/bin/linux/libsntljavaclsrt.so" is okay
           */
        if(isWindows()) {
            // Drops the leading slash only on Windows, so "/c:/app/agent.jar" becomes
            // "c:/app/agent.jar".
            path = path.substring(1, path.length());
        }

        // strip filename
        int i = path.lastIndexOf("/");
        if (i != -1) {
            if (path.length() >= 2) {
                // Keeps everything before the last slash, so "/opt/app/agent.jar" becomes
                // "/opt/app".
                path = path.substring(0, i);
            }
        }

        return path;
    }

    /**
     * The agent argument string, possibly null, is wrapped but run never reads it.
     */
    public static void premain(String args,Instrumentation inst) {
        run(new String[]{args});
    }

    public static void agentmain(String args,Instrumentation inst) {
        run(new String[]{args});
    }

    public static void run(String[] args) {
        try {
            String path = getFolderPath();
            path = path + "/";

            if (isWindows()) {
                path = path + "sntljavaclsrt";
                // A 32-bit JVM loads the plain DLL name; only "64" adds the _x64 suffix.
                if (0 == System.getProperty("sun.arch.data.model").compareTo("64")) {
                    path += "_x64";
                }
                path += ".dll";
            } else if (isLinux()) {
                // On Linux the x86_64 library name is used whatever the JVM data model.
                path = path + "libsntljavaclsrt_x86_64.so";
            } else {
                // other platforms are not supported
                return;
            }

            // System.load needs an absolute path, hence getAbsolutePath.
            System.load(new File(path).getAbsolutePath());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
