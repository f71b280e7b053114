/* The library's example: sends args[1] as an SMS to the number args[0] through the first 3G
 * module found on a serial port, and prints whether that worked. */

import GalvoVik.Module3GInterface;

public class SendSms {

	public static void main(String[] args) {

		System.out.println(Module3GInterface.sendMessage(args[0], args[1]));
	}
}
