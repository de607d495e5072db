package vmware.any;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class in a new JVM on the test class path, with the given directory first on PATH
 * (the collectors find their Windows helper stand-ins through PATH) and the given working directory.
 */
public class JavaRun {

	/** Exit code of the last run. */
	public int exitCode;

	/** JVM options for the runs. */
	public String[] options = {};

	/** Runs the class and returns what it wrote to stdout and stderr. */
	public String run(File workDir, File pathDir, String mainClass, String... args) throws IOException, InterruptedException {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.addAll(Arrays.asList(options));
		cmd.add("-cp");
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true);
		if (pathDir != null) {
			pb.environment().put("PATH", pathDir.getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		}
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		exitCode = p.waitFor();
		return out;
	}

	/** Copies the stand-in scripts of stubs/<dir> into a temp bin directory and makes them executable. */
	public static File standIns(File bin, String dir) throws IOException {
		bin.mkdirs();
		for (File f : new File("stubs", dir).listFiles()) {
			File copy = new File(bin, f.getName());
			Files.copy(f.toPath(), copy.toPath());
			copy.setExecutable(true);
		}
		return bin;
	}
}
