// Stand-in for the native engine library's VideoDecoderFactory, which no registry serves: the type only.
package video.pano;

public interface VideoDecoderFactory {
}
