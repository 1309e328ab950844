/*
 * Record of one question and its answer: question and answer text, image lists, the voice file and
 * its length, prices, peep counts and display data. Because it is Serializable, it can be put into
 * Intent extras or a Bundle.
 */
package com.kd8341.microshipping.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerInfo implements Serializable {
    public int id;
    public int courierId;
    public int status;
    public String questionContent;
    public boolean hasImage;
    public boolean isVideoAnswer;
    public int isPeep;
    public int isOpen;
    public int peepNum;
    public ArrayList<String> questionImageList; //问题图片集合
    public ArrayList<String> answerImageList; //回答图片集合
    public String rejectedReason;
    public String file;//快递员回答的语音
    public String timeLength;//快递员回答的语音时长
    public String price;
    public String peepPrice;
    public String questionerHead;
    public String nickname;
    public String answerDate;
    public String answererHead;
    public String userHead;
    public String qTime;
    public String aTime;
    public int type;
    public String courierHead;
}
