package GalvoVik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SR_UartClassTest {

    @Test
    void talksToASerialDevice() throws Exception {

        try (StandInModem modem = new StandInModem()) {
            SR_UartClass uart = new SR_UartClass(StandInModem.PORT, 57600);
            assertTrue(uart.send_to_port("AT+CMGF=1\r"));
            Thread.sleep(200);
            assertTrue(uart.read_from_port().contains("OK"));
            uart.close_port();
            assertFalse(uart.is_uart_opened());
        }
    }

    @Test
    void missingPortIsNotOpened() {

        StandInModem.requirePrivateDev();
        SR_UartClass uart = new SR_UartClass("/dev/ttyUSB9", 57600);
        // Uses the byte-array form of send_to_port, unlike the String form above.
        assertFalse(uart.send_to_port("AT+CMGF=1\r".getBytes()));
        assertNull(uart.read_from_port());
    }
}
