/** A screen of the game that the engine runs; DanceScreen is one. */
interface Screen {
}
