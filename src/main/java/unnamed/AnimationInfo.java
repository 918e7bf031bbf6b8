/*
 * Holds one animation's id, path, URL and integer state as plain mutable fields with a getter and
 * setter for each; toString joins all four into one line.
 */
package unnamed;

public class AnimationInfo {

    String animId;
    String path;
    String url;
    int state;

    public String getAnimId() {
        return animId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAnimId(String animation_id) {
        this.animId = animation_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString(){

        StringBuilder builder = new StringBuilder();
        // Produces e.g. "anim_id = a1 ,path = p ,url = u ,state = 2": each comma follows a space,
        // and a null field prints as "null".
        builder.append("anim_id = ").append(animId)
                .append(" ").append(",path = ")
                .append(path).append(" ")
                .append(",url = ").append(url)
                .append(" ").append(",state = ")
                .append(state);

        return builder.toString();
    }

}
