"""Stand-in for the pRunner, the test runner process of the test client.

Usage: /usr/bin/python3 prunner.py PORT SCRIPT
Runs SCRIPT under Debian's pydevd (package python3-pydevd), which connects back to the debugger
listening on this machine at PORT and waits for its run command before the script starts.
"""
import importlib.util
import os
import sys

port, script = sys.argv[1], sys.argv[2]
os.execv(sys.executable, [sys.executable, '-Xfrozen_modules=off', importlib.util.find_spec('pydevd').origin,
                          '--port', port, '--client', '127.0.0.1', '--file', script])
