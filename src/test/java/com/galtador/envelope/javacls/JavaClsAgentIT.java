package com.galtador.envelope.javacls;

import static org.junit.Assert.*;

import com.sun.tools.attach.VirtualMachine;
import java.io.File;
import java.nio.file.*;
import org.junit.Test;

public class JavaClsAgentIT {

    static final String JAR = new File("target/javacls-agent-1.jar").getAbsolutePath();
    static final String JAVA = System.getProperty("java.home") + "/bin/java";

    public static void main(String[] args) throws Exception {
        System.out.println();
        Thread.sleep(60000);
    }

    static String start(String jar) throws Exception {
        Process p = new ProcessBuilder(JAVA, "-javaagent:" + jar, "-version").redirectErrorStream(true).start();
        return new String(p.getInputStream().readAllBytes()) + "exit " + p.waitFor();
    }

    @Test
    public void start() throws Exception {
        String out = start(JAR);
        assertTrue(out, out.startsWith("stand-in runtime loaded") && out.endsWith("exit 0"));
    }

    @Test
    public void attach() throws Exception {
        Process p = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"), JavaClsAgentIT.class.getName()).start();
        try {
            p.getInputStream().read();
            VirtualMachine.attach("" + p.pid()).loadAgent(JAR);
            assertTrue(Files.readString(Paths.get("/proc/" + p.pid() + "/maps")).contains("target/libsntljavaclsrt_x86_64.so"));
        } finally {
            p.destroy();
        }
    }

    @Test
    public void startFailsWithoutRuntime() throws Exception {
        Path dir = Files.createDirectories(Paths.get("target/bare").toAbsolutePath());
        Files.copy(Paths.get(JAR), dir.resolve("a.jar"), StandardCopyOption.REPLACE_EXISTING);
        String out = start(dir + "/a.jar");
        assertTrue(out, out.contains(dir + "/libsntljavaclsrt_x86_64.so") && !out.endsWith("exit 0"));
    }

    static String load(String os, String model) {
        System.setProperty("os.name", os);
        System.setProperty("sun.arch.data.model", model);
        try {
            JavaClsAgent.run(new String[]{null});
            return null;
        } catch (UnsatisfiedLinkError e) {
            return e.getMessage();
        }
    }

    @Test
    public void runNamesLibrary() throws Exception {
        String os = System.getProperty("os.name"), model = System.getProperty("sun.arch.data.model");
        try {
            assertTrue(load("Windows 10", "64").endsWith("/sntljavaclsrt_x64.dll"));
            assertTrue(load("Windows 10", "32").endsWith("/sntljavaclsrt.dll"));
            assertNull(load("SunOS", "64"));
        } finally {
            System.setProperty("os.name", os);
            System.setProperty("sun.arch.data.model", model);
        }
        assertFalse(Files.readString(Paths.get("/proc/self/maps")).contains("sntljavaclsrt"));
    }
}
