#!/usr/bin/env python3
# Stands in for the 3G module: a device that answers AT commands in SMS text mode
# (3GPP TS 27.005, ITU-T V.250) on a pseudo-terminal linked as /dev/ttyUSB0, or as the path
# given as the first argument. It "sends" an SMS by printing it, and serves until killed.
import os
import pty
import re
import signal
import sys
import tty

link = sys.argv[1] if len(sys.argv) > 1 else '/dev/ttyUSB0'
master, slave = pty.openpty()
tty.setraw(slave)
if os.path.lexists(link):
    os.remove(link)
os.symlink(os.ttyname(slave), link)
signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
print('3G module stand-in ready on ' + link, flush=True)


def answer(text):
    os.write(master, text.encode())


def command(line):
    """Answers one command line and gives the number that text is now taken for, or None."""
    if line[:2] not in ('AT', 'at'):
        return None  # V.250: what does not start with the prefix is ignored
    if line.upper() == 'AT+CMGF=1':
        answer('\r\nOK\r\n')
        return None
    number = re.fullmatch(r'AT\+CMGS="(\+?\d+)"', line, re.IGNORECASE)
    answer('\r\n> ' if number else '\r\nERROR\r\n')
    return number and number.group(1)


try:
    line, number, text, sent = b'', None, b'', 0
    while True:
        for byte in os.read(master, 1024):
            if number is None and byte == 0x0D:
                number = command(line.decode(errors='replace'))
                line = b''
            elif number is None:
                line += bytes([byte])
            elif byte == 0x1A:
                sent += 1
                print(f'SMS to {number}:', text.decode(errors='replace').strip('\r\n'), flush=True)
                answer(f'\r\n+CMGS: {sent}\r\n\r\nOK\r\n')
                number, text = None, b''
            else:
                text += bytes([byte])
                if byte == 0x0D:
                    answer('\r\n> ')
finally:
    os.remove(link)
