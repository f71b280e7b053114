package GalvoVik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Module3GInterfaceTest {

	/* A text with "at" at its second and third characters must not leave a command line behind the Ctrl-Z */
	@Test
	void sendsAnSms() throws Exception {

		try (StandInModem modem = new StandInModem()) {
			assertTrue(Module3GInterface.sendMessage("+15551234567", "Battery low: 11.2 V"));
			assertEquals("SMS to +15551234567: Battery low: 11.2 V", modem.stop());
		}
	}

	/* A failed send must release the port, or the next probe finds it busy */
	@Test
	void failsWhenTheModuleAnswersError() throws Exception {

		try (StandInModem modem = new StandInModem()) {
			assertFalse(Module3GInterface.sendMessage("", "Arm stopped"));
			assertTrue(Module3GInterface.sendMessage("+15551234567", "Arm stopped"));
			assertEquals("SMS to +15551234567: Arm stopped", modem.stop());
		}
	}

	@Test
	void failsWithoutASerialPort() {

		StandInModem.requirePrivateDev();
		assertFalse(Module3GInterface.sendMessage("+15551234567", "Arm stopped"));
	}
}
