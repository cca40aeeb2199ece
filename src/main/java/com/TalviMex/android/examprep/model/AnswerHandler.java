package com.TalviMex.android.examprep.model;

import android.os.Bundle;

/**
 * One object carries question, response and comment fields together. Which group is filled depends
 * on the caller. All counts, likes and dates are kept as raw strings and never parsed.
 */
public class AnswerHandler {

    String user_id, user_name, user_img, question_id, question, responseCount, quePostingDate;
    String responder_id, responder_name, responder_image, response_id, answer, answerDate, reply_count;
    String comment_id, Commentor_id, commentor_image, commentor_name, comment, comment_date, comment_like, comment_dislike;
    String replies;
    /**
     * Holds the Bundle reference as given; no copy is made, so later changes to that Bundle show
     * through here.
     */
    Bundle handler;
    String ans_like, ans_dislike;

    public Bundle getCommentHandler() {
        return handler;
    }

    /**
     * Stores the argument by reference under the name handler.
     */
    public void setCommentHandler(Bundle commentHandler) {
        handler = commentHandler;
    }

    public String getUserId() {
        return user_id;
    }

    /**
     * Each setter stores its argument in the field named by the method, whatever the parameter is
     * called.
     */
    public void setUserId(String answer_date) {
        user_id = answer_date;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String answer_date) {
        user_name = answer_date;
    }

    public String getUserImg() {
        return user_img;
    }

    public void setUserImg(String answer_date) {
        user_img = answer_date;
    }

    public String getQuestionId() {
        return question_id;
    }

    public void setQuestionId(String answer_date) {
        question_id = answer_date;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String answer_date) {
        question = answer_date;
    }

    public String getResponseCount() {
        return responseCount;
    }

    /**
     * Kept as a string; callers must parse it if they need a number.
     */
    public void setResponseCount(String answer_date) {
        responseCount = answer_date;
    }

    public String getQuesPostingDate() {
        return quePostingDate;
    }

    public void setQuesPostingDate(String answer_date) {
        quePostingDate = answer_date;
    }

    public String getResponderId() {
        return responder_id;
    }

    public void setResponderId(String displayName) {
        responder_id = displayName;
    }

    public String getResponderName() {
        return responder_name;
    }

    public void setResponderName(String displayName) {
        responder_name = displayName;
    }

    public String getResponderImage() {
        return responder_image;
    }

    public void setResponderImage(String uid) {
        responder_image = uid;
    }

    public String getResponseId() {
        return response_id;
    }

    public void setResponseId(String discription) {
        response_id = discription;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String discription) {
        answer = discription;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(String answer_date) {
        answerDate = answer_date;
    }

    public String getReplyCount() {
        return reply_count;
    }

    public void setReplyCount(String answer_date) {
        reply_count = answer_date;
    }

    /**
     * Like and dislike counts for the answer; comment likes are stored separately.
     */
    public String getAnsLikes() {
        return ans_like;
    }

    public void setAnsLikes(String displayName) {
        ans_like = displayName;
    }

    public String getAnsDislikes() {
        return ans_dislike;
    }

    public void setAnsDislikes(String uid) {
        ans_dislike = uid;
    }

    /**
     * replies and reply_count are separate fields; setting one does not change the other.
     */
    public void setReplies(String answer_date) {
        replies = answer_date;
    }

    public String getReplies() {
        return replies;
    }

    public String getCommentorId() {
        return Commentor_id;
    }

    /**
     * Writes Commentor_id, the capitalised field, which getCommentorId reads.
     */
    public void setCommentorId(String Rid) {
        Commentor_id = Rid;
    }

    public String getCommentorName() {
        return commentor_name;
    }

    public void setCommentorName(String response) {
        commentor_name = response;
    }

    public String getCommentorImg() {
        return commentor_image;
    }

    public void setCommentorImg(String total_response) {
        commentor_image = total_response;
    }

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String question) {
        comment_id = question;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String discription) {
        comment = discription;
    }

    public String getCommentDate() {
        return comment_date;
    }

    public void setCommentDate(String answer_date) {
        comment_date = answer_date;
    }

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
