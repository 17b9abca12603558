// Stand-in for the native engine library's VideoEncoderFactory, which no registry serves: the type only.
package video.pano;

public interface VideoEncoderFactory {
}
