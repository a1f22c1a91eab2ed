/* Stand-in for the game's native library "hellocpp" (the C++ game, not in this repo), which
 * HelloCpp loads in its static block. It is empty: the game itself is not rebuilt. */
