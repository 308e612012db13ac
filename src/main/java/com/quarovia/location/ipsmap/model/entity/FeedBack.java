/*
 * Typed view of the server class FeedBack: a score, a comment list, free content, start and target
 * names, a simulation flag and a project pointer. Each field name is kept as a public constant.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

@ParseClassName("FeedBack")
public class FeedBack extends ParseObject {

    public static final String scoreKey = "score";
    public static final String commentsKey = "comments";
    public static final String contentKey = "content";
    public static final String startNameKey = "startName";
    public static final String targetNameKey = "targetName";
    public static final String  isSimulationKey = "isSimulation";
    public static final String projectKey = "project";

    /**
     * The score is stored and read as a string; getString returns null if the field holds a number
     * instead.
     */
    public String getScore() {
        return getString(scoreKey);
    }

    /**
     * Null when the field is absent, not an empty list.
     */
    public List<String> getComments() {
        return getList(commentsKey);
    }

    public String getContent() {
        return getString(contentKey);
    }

    public String getStartName() {
        return getString(startNameKey);
    }

    public String getTargetName() {
        return getString(targetNameKey);
    }

    /**
     * False when the field is missing, the same as an explicit false.
     */
    public boolean isSimulation() {
        return getBoolean(isSimulationKey);
    }

    public ParseObject getProject() {
        return getParseObject(projectKey);
    }
}
