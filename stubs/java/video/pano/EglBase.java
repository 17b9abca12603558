// Stand-in for the native engine library's EglBase, which no registry serves: the types only.
package video.pano;

public interface EglBase {
  interface Context {
  }
}
