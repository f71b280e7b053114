package GalvoVik;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jssc.SerialPortList;

/* Class to send an SMS from 3G module */

public class Module3GInterface {

	//Atributes
	private static final Integer BAUD_RDS = 57600;
	private static final Integer BAUD_ORANGE = 11500;
	private static final Integer TYPE_RDS = 1;
	private static final Integer TYPE_ORANGE = 2;
	/**
	 * Baud rate used by every probe and by the sending port; findAvailable3GModule sets it before
	 * any probe is submitted.
	 */
	public static Integer selectedTypeBaud = 0;
	private static SR_UartClass uartPort;
	private static String[] portNames;
	private static String availablePort;
	private static Boolean availableModuleFound;

	public static class ComPortThread implements Callable<String> {

		private Boolean isValidPort = false;
		private String portName;
		private SR_UartClass myUartPort;

		public ComPortThread(String pName) {

			portName = pName;
		}

		@Override
		public String call() throws Exception {

			// The trailing space is only a placeholder: it is overwritten by a carriage return
			// (0x0D), which ends the AT command.
			byte[] barray = "AT+CMGF=1 ".getBytes();
			barray[barray.length - 1] = 0x0D;
			try {
				myUartPort = new SR_UartClass(portName, selectedTypeBaud);

				myUartPort.send_to_port(barray);  // Send to port
				try {
					/* Pause a Thread for a short amount of time in order to see response from the module */
					Thread.sleep(200);
				} catch (Exception e) {
					return "E";
				}
				String receivedStr = myUartPort.read_from_port();
				myUartPort.close_port();
				// Any reply containing OK marks the port as answering. The port is closed either
				// way, so sendMessage must open it again.
				if (receivedStr.contains("OK")) {
					isValidPort = true;
					return portName;
				} else {
					return "E";
				}
			} catch (Exception e) {

				System.out.println("Exception: ComPortThread:call - new class, write, read - Serial port: " + portName);
				if (myUartPort != null) {
					myUartPort.close_port();
				}
				isValidPort = false;
				e.printStackTrace();
				return "E";
			}
		}
	}

	/* find available module and serial port if. Return success or not */
	private static boolean findAvailable3GModule() {

		selectedTypeBaud = BAUD_RDS;  // Default, available to fix if neccesary
		availableModuleFound = false;
		portNames = SerialPortList.getPortNames();  // get names of avialable serial-ports

		Set<Future<String>> set = new HashSet<>();

		System.out.println("Number of available Serial ports: " + portNames.length);

		ExecutorService pool;

		if (portNames.length == 0) {

			// Fallback lookup limited to device names starting with cu or tty.
			Pattern mypattern = Pattern.compile("(cu|tty).*");
			portNames = SerialPortList.getPortNames(mypattern);
			if (portNames.length == 0) {
				System.out.println("There are no available Serial ports");
				return false;
			} else {
				pool = Executors.newFixedThreadPool(portNames.length);
			}
		} else {
			pool = Executors.newFixedThreadPool(portNames.length);
		}
		try {
			// The pool has not been shut down, so this blocks for the full 2 seconds before
			// probing starts.
			pool.awaitTermination(2, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (String portname : portNames) {

			Callable<String> callable = new ComPortThread(portname);
			Future<String> future = pool.submit(callable);
			set.add(future);
		}

		try {
			/* Pause a Thread to give time that all threads can finish. 3 seconds it should be enough if there are few port with available modules, 
			   otherwise it should be set greater */
			Thread.sleep(3000);
		} catch (Exception e) {
		}

		// HashSet order is not submission order, so when several ports answer, which one is chosen
		// is not fixed. get() has no timeout and waits for each probe.
		for (Future<String> future : set) {
			try {
				String result = future.get();
				// Probes return the port name or "E", so a result longer than one character is
				// taken as a port name.
				if (result.length() > 1) {
					System.out.println("The following uart port is available: " + result);
					availablePort = result;
					availableModuleFound = true;
					break;
				}
			} catch (Exception e) {
				System.out.println("findAvailable3GModule - future.get() throws an exception");
			}
		}
		// Probes still sleeping are interrupted here and return "E".
		pool.shutdownNow();
		return availableModuleFound;
	}

	/* sendMessage sends an sms through the available 3G module. Return success or not */
	public static boolean sendMessage(String phoneNumber, String textMessage) {

		// The return value is unused; the outcome is read from availableModuleFound.
		findAvailable3GModule();

		if (!availableModuleFound) {

			System.out.println("There are no available 3G modules");
			return false;
		}

		try {
			uartPort = new SR_UartClass(availablePort, selectedTypeBaud);
		} catch (Exception e) {

			uartPort.close_port();
			e.printStackTrace();
			System.out.println("Method sendMessage - error at opening avialable port");
			return false;
		}

		//---------------
		// Start send SMS -----------------------------------
		//---------------

		// Switch in SMS mode
		byte barray[];
		try {
			barray = "AT+CMGF=1 ".getBytes();
			barray[barray.length - 1] = 0x0D;
			uartPort.send_to_port(barray);
		} catch (Exception e) {
			uartPort.close_port();
			return false;
		}
		// Response from module
		mySleepSec(2);
		if (!listenReceivedMessage()) {

			return false;
		}

		// Set cell No.
		try {
			// The final "S" is a placeholder replaced by the carriage return.
			barray = ("AT+CMGS=\"" + phoneNumber + "\"S").getBytes();
			barray[barray.length - 1] = 0x0D;
			uartPort.send_to_port(barray);
		} catch (Exception e) {
			uartPort.close_port();
			return false;
		}
		// Response from module
		mySleepSec(2);

		if (!listenReceivedMessage()) {

			return false;
		}

		// Send message
		try {
			barray = (textMessage + " ").getBytes();
			barray[barray.length - 1] = 0x0D;
			uartPort.send_to_port(barray);
		} catch (Exception e) {
			uartPort.close_port();
			return false;
		}
		// Response from module
		mySleepSec(2); // Response from module


		if (!listenReceivedMessage()) {

			return false;
		}
		// Send specific ASCII = "26". Execute command of sending SMS and exit from SMS-mode
		try {
			// 0x1A (Ctrl-Z) ends the text and tells the module to send. It goes alone: any byte
			// after it is read by the module as a command line.
			barray = new byte[] {0x1A};
			uartPort.send_to_port(barray);
		} catch (Exception e) {
			uartPort.close_port();
			return false;
		}

		// This wait is longer than the other steps before the send result is read.
		mySleepSec(10);

		if (!listenReceivedMessage()) {

			return false;
		}

		//-----------
		// Stop send SMS --------------------------------------------
		//-----------

		try {
			uartPort.close_port();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/* Function for sleep. argument in seconds */
	static void mySleepSec(Integer val) {

		try {
			Thread.sleep(val * 1000);
		} catch (Exception e) {
		}
	}

	/* Function which returns true if the module answered. 
	Otherwise return false. Function just checks if there is no symbol "ERROR" in a received message */
	static boolean listenReceivedMessage() {

		String mesReceived;

		try {
			// The port is closed here when the read throws or the answer is missing or ERROR.
			mesReceived = uartPort.read_from_port();

		} catch (Exception e) {
			mesReceived = "ERROR";
		}

		// null (port not opened) or an empty read counts as no answer, as does any reply
		// containing ERROR.
		if (mesReceived != null && !mesReceived.isEmpty()) {
			if (!mesReceived.contains("ERROR")) {
				return true;
			}
		}

		uartPort.close_port();
		return false;
	}
}
