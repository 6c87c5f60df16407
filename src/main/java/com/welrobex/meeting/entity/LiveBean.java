/*
 * Holds a status snapshot made of integer codes, a flag, a remaining timeout in milliseconds,
 * three lists and a nested per-entry result type. It has plain getters and setters and no logic.
 */
package com.welrobex.meeting.entity;

import java.util.List;

public class LiveBean {

  /**
   * Int fields read as 0 and the flag as false when they are never set.
   */
  private int rtn;
  private int sessionState;
  /**
   * The lists are stored and returned as the same references with no copy, and they stay null
   * until their setters run.
   */
  private List<ActionResultsBean> actionResults;
  private List<Integer> actionTypes;
  /**
   * Unboxing a null element from these Integer lists into an int throws NullPointerException.
   */
  private List<Integer> errorCodeOfInAction;
  private int currentActionIndex;
  private boolean isActionChanged;
  /**
   * Milliseconds are held in an int, which tops out at about 24.8 days.
   */
  private int remainTimeoutMilliSecond;

  public int getCurrentActionIndex() {
    return currentActionIndex;
  }

  public void setCurrentActionIndex(int currentActionIndex) {
    this.currentActionIndex = currentActionIndex;
  }

  public boolean isIsActionChanged() {
    return isActionChanged;
  }

  public void setIsActionChanged(boolean isActionChanged) {
    this.isActionChanged = isActionChanged;
  }

  public int getRemainTimeoutMilliSecond() {
    return remainTimeoutMilliSecond;
  }

  public void setRemainTimeoutMilliSecond(int remainTimeoutMilliSecond) {
    this.remainTimeoutMilliSecond = remainTimeoutMilliSecond;
  }

  public int getRtn() {
    return rtn;
  }

  public void setRtn(int rtn) {
    this.rtn = rtn;
  }

  public int getSessionState() {
    return sessionState;
  }

  public void setSessionState(int sessionState) {
    this.sessionState = sessionState;
  }

  public List<ActionResultsBean> getActionResults() {
    return actionResults;
  }

  public void setActionResults(List<ActionResultsBean> actionResults) {
    this.actionResults = actionResults;
  }

  public List<Integer> getActionTypes() {
    return actionTypes;
  }

  public void setActionTypes(List<Integer> actionTypes) {
    this.actionTypes = actionTypes;
  }

  public List<Integer> getErrorCodeOfInAction() {
    return errorCodeOfInAction;
  }

  public void setErrorCodeOfInAction(List<Integer> errorCodeOfInAction) {
    this.errorCodeOfInAction = errorCodeOfInAction;
  }

  /**
   * This is a static nested class, so it can be created without an enclosing LiveBean instance.
   */
  public static class ActionResultsBean {

    private int normalizedConfidence;
    private int state;

    public int getNormalizedConfidence() {
      return normalizedConfidence;
    }

    public void setNormalizedConfidence(int normalizedConfidence) {
      this.normalizedConfidence = normalizedConfidence;
    }

    public int getState() {
      return state;
    }

    public void setState(int state) {
      this.state = state;
    }
  }
}
