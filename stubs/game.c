/* Stand-in for the game's native library (libgame.so): lets System.loadLibrary("game") succeed. */
int game_stub_loaded = 1;
