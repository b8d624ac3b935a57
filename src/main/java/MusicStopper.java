/**
 * Deferred request: processStop clears stopRequested and plays audio clip 0 once.
 */
final class MusicStopper {

   public static boolean stopRequested;

   public static void processStop() {
      if(stopRequested) {
         stopRequested = false;
         AudioPlayer.playClip(0);
      }

   }
}
