/*
 * Turns a JSON comments response into a CommentsList. The top-level object supplies commentId,
 * commentable and total, and each object in its items array becomes a CommentsItem. Each object in
 * an item's references array becomes a CommentsReferencesItem attached to that item. Missing
 * fields fall back to defaults, so a partial response still produces a result. A null or empty
 * input, or a string that cannot be parsed as a JSON object, yields null.
 */
package com.ue.projects.expansion.parser.comentarios;

import android.text.TextUtils;

import com.ue.projects.expansion.datatypes.comentarios.CommentsItem;
import com.ue.projects.expansion.datatypes.comentarios.CommentsList;
import com.ue.projects.expansion.datatypes.comentarios.CommentsReferencesItem;
import com.ue.projects.expansion.utils.ComentariosUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComentariosParser {

    /**
     * Static and stateless, so callers must handle a null return. Example:
     * {"commentId":"7","total":1,"items":[{"id":"a","order":3,"references":[{"order":"1","body":"x"}]}]}
     * gives commentId "7", commentable false, total 1, and one item with order 3 holding one
     * reference.
     */
    public static CommentsList getCommentsList(String jsonString) {

        CommentsList commentsList = null;

        if (!TextUtils.isEmpty(jsonString)) {
            List<CommentsItem> commentList = new ArrayList<>();
            try {
                // The result object exists before parsing starts, which is why the catch block
                // must reset it to null rather than return a half-filled list.
                commentsList = new CommentsList();
                JSONObject jsonObject = new JSONObject(jsonString);

                String commentId = ComentariosUtils.optString(jsonObject, "commentId","");
                boolean commentable = jsonObject.optBoolean("commentable",false);
                int total = jsonObject.optInt("total",0);

                JSONArray jsonArrayComments = jsonObject.optJSONArray("items");
                // The null test sits in the loop condition, so a missing or non-array items value
                // leaves the comment list empty instead of failing.
                for (int i = 0; jsonArrayComments != null && i < jsonArrayComments.length(); i++) {
                    JSONObject itemObj = jsonArrayComments.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array; total is read from the response, not counted here.
                    if (itemObj != null) {
                        CommentsItem commentsItem = null;

                        String id = ComentariosUtils.optString(itemObj, "id");
                        // The comment order is read as an int, while a reference's order is read
                        // as a string.
                        int order = itemObj.optInt("order",0);
                        String user = ComentariosUtils.optString(itemObj, "user","");
                        String avatar = ComentariosUtils.optString(itemObj, "avatar","");
                        String body = ComentariosUtils.optString(itemObj, "body","");
                        String date = ComentariosUtils.optString(itemObj, "date","");
                        String time = ComentariosUtils.optString(itemObj, "time","");

                        JSONArray referencesArrayComments = itemObj.optJSONArray("references");
                        // Each comment gets its own reference list, so a comment without
                        // references carries an empty list rather than null.
                        List<CommentsReferencesItem> listRef = new ArrayList<>();
                        for (int j = 0; referencesArrayComments != null && j < referencesArrayComments.length(); j++) {
                            JSONObject itemRefe = referencesArrayComments.optJSONObject(j);
                            if (itemRefe != null) {
                                String orderRef = ComentariosUtils.optString(itemRefe, "order","");
                                String bodyRef = ComentariosUtils.optString(itemRefe, "body","");

                                CommentsReferencesItem referencesItem = new CommentsReferencesItem();
                                referencesItem.setOrder(orderRef);
                                referencesItem.setBody(bodyRef);
                                listRef.add(referencesItem);
                            }
                        }
                        commentsItem = new CommentsItem();
                        commentsItem.setId(id);
                        commentsItem.setOrder(order);
                        commentsItem.setUser(user);
                        commentsItem.setAvatar(avatar);
                        commentsItem.setBody(body);
                        commentsItem.setDate(date);
                        commentsItem.setTime(time);
                        commentsItem.setReferences(listRef);
                        commentList.add(commentsItem);
                    }
                }
                // Header fields are set only after every item has been parsed.
                commentsList.setCommentId(commentId);
                commentsList.setCommmentable(commentable);
                commentsList.setTotal(total);
                commentsList.setItems(commentList);

            } catch (JSONException e) { e.printStackTrace();
                commentsList = null;
            }
        }
        return commentsList;
    }
}
