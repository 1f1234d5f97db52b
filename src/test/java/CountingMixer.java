import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** The tests' audio device: counts the times a line is sought on it, and has none to give. */
public class CountingMixer extends MixerProvider {

   static int asked;

   public Mixer.Info[] getMixerInfo() {
      return new Mixer.Info[] { new Mixer.Info("counting", "", "", "") { } };
   }

   public Mixer getMixer(Mixer.Info info) {
      asked++;
      throw new IllegalArgumentException();
   }
}
