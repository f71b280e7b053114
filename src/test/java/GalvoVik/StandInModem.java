package GalvoVik;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

/* Test helper: runs stubs/modem3g.py, the stand-in 3G module, on PORT until closed */
class StandInModem implements AutoCloseable {

	static final String PORT = "/dev/ttyUSB0";
	private final Process process;
	private final BufferedReader output;

	/* Opening a port outside stubs/private-dev would reach this machine's real consoles */
	static void requirePrivateDev() {

		assertNotNull(System.getenv("PRIVATE_DEV"), "run the tests through stubs/private-dev");
	}

	StandInModem() throws IOException {

		requirePrivateDev();
		process = new ProcessBuilder("python3", "stubs/modem3g.py", PORT).redirectErrorStream(true).start();
		output = new BufferedReader(new InputStreamReader(process.getInputStream()));
		output.readLine();  // the ready line
	}

	/* Stops the stand-in and returns what it printed after its ready line */
	String stop() throws InterruptedException {

		process.toHandle().destroy();  // unlike Process.destroy(), leaves its output readable
		process.waitFor();
		return output.lines().collect(Collectors.joining("\n"));
	}

	@Override
	public void close() throws InterruptedException {

		stop();
	}
}
