/* Stand-in for the audio native library (fmodex) that GameActivity loads: empty, so the load succeeds; not the real library. */
void fmodex_stub(void) {}
