/*
 * Mutable record of a question thread entry with three groups of data: the asking user and
 * question, a responder's answer, and a comment. Each is kept as strings behind plain getters and
 * setters, and counts, dates and like tallies are also held as unparsed strings. A Bundle can also
 * be attached as extra comment data. No setter validates or converts, so every field stays null
 * until it is set.
 */
package com.TalviMex.android.examprep.model;

import android.os.Bundle;

public class AnswerHandler {

    /**
     * Question side: who asked, the question text, how many responses it has and when it was
     * posted, all as strings.
     */
    String user_id, user_name, user_img, question_id, question, responseCount, quePostingDate;
    /**
     * Answer side for one responder; reply_count is a string, so callers must parse it before
     * doing arithmetic.
     */
    String responder_id, responder_name, responder_image, response_id, answer, answerDate, reply_count;
    /**
     * Comment side; Commentor_id keeps its capital letter, and getCommentorId and setCommentorId
     * are its only accessors.
     */
    String comment_id, Commentor_id, commentor_image, commentor_name, comment, comment_date, comment_like, comment_dislike;
    /**
     * Whatever string setReplies receives is stored as is; nothing here parses it.
     */
    String replies;
    /**
     * Exposed as getCommentHandler and setCommentHandler; the setter stores the caller's Bundle
     * reference, so later changes to that Bundle show through here.
     */
    Bundle handler;
    /**
     * Like and dislike tallies for the answer, read through getAnsLikes and getAnsDislikes.
     */
    String ans_like, ans_dislike;

    public Bundle getCommentHandler() {
        return handler;
    }

    public void setCommentHandler(Bundle commentHandler) {
        handler = commentHandler;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        user_id = userId;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String userName) {
        user_name = userName;
    }

    public String getUserImg() {
        return user_img;
    }

    public void setUserImg(String userImg) {
        user_img = userImg;
    }

    public String getQuestionId() {
        return question_id;
    }

    public void setQuestionId(String questionId) {
        question_id = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String questionText) {
        question = questionText;
    }

    public String getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(String count) {
        responseCount = count;
    }

    /**
     * Accessor names use Ques, but the backing field is quePostingDate.
     */
    public String getQuesPostingDate() {
        return quePostingDate;
    }

    public void setQuesPostingDate(String postingDate) {
        quePostingDate = postingDate;
    }

    public String getResponderId() {
        return responder_id;
    }

    public void setResponderId(String responderId) {
        responder_id = responderId;
    }

    public String getResponderName() {
        return responder_name;
    }

    public void setResponderName(String responderName) {
        responder_name = responderName;
    }

    public String getResponderImage() {
        return responder_image;
    }

    public void setResponderImage(String responderImage) {
        responder_image = responderImage;
    }

    public String getResponseId() {
        return response_id;
    }

    public void setResponseId(String responseId) {
        response_id = responseId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answerText) {
        answer = answerText;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    /**
     * Parameter answer_date writes field answerDate, the reverse of the naming used elsewhere in
     * this class.
     */
    public void setAnswerDate(String answer_date) {
        answerDate = answer_date;
    }

    public String getReplyCount() {
        return reply_count;
    }

    public void setReplyCount(String replyCount) {
        reply_count = replyCount;
    }

    public String getAnsLikes() {
        return ans_like;
    }

    public void setAnsLikes(String likes) {
        ans_like = likes;
    }

    public String getAnsDislikes() {
        return ans_dislike;
    }

    public void setAnsDislikes(String dislikes) {
        ans_dislike = dislikes;
    }

    public void setReplies(String repliesJson) {
        replies = repliesJson;
    }

    public String getReplies() {
        return replies;
    }

    public String getCommentorId() {
        return Commentor_id;
    }

    public void setCommentorId(String commentorId) {
        Commentor_id = commentorId;
    }

    public String getCommentorName() {
        return commentor_name;
    }

    public void setCommentorName(String commentorName) {
        commentor_name = commentorName;
    }

    public String getCommentorImg() {
        return commentor_image;
    }

    public void setCommentorImg(String commentorImage) {
        commentor_image = commentorImage;
    }

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String commentId) {
        comment_id = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String commentText) {
        comment = commentText;
    }

    public String getCommentDate() {
        return comment_date;
    }

    public void setCommentDate(String commentDate) {
        comment_date = commentDate;
    }

    /**
     * comment_like and comment_dislike are separate from the answer tallies in ans_like and
     * ans_dislike.
     */
    public String getCommentLikes() {
        return comment_like;
    }

    public void setCommentLikes(String likes) {
        comment_like = likes;
    }

    public String getCommentDislikes() {
        return comment_dislike;
    }

    public void setCommentDislikes(String dislikes) {
        comment_dislike = dislikes;
    }
}
