/*
 * Holds only a topic name; the product id and topic id setters accept values but store nothing.
 */
package app.message;

public class TopicBean {
    private String topicName;

    public String getTopicName() {
        return topicName;
    }
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
    public void setProductId(int productId) {
    }

    public void setTopicId(int topicId) {
    }
}
