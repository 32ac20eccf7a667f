/* Stand-in for the device-id SDK's native library libmsaoaidsec.so, which MainActivity loads: empty. */
