// Stand-in for ButterKnife 8's butterknife.Unbinder: what ButterKnife.bind returns; unbind() clears the bound views.
package butterknife;

public interface Unbinder {
    void unbind();

    Unbinder EMPTY = new Unbinder() {
        @Override
        public void unbind() {
        }
    };
}
