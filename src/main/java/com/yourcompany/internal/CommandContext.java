/*
 * Mutable LogEvent value: setters store each value and the LogEvent getters hand it back
 * unchanged, so an event is filled in step by step and then read through the interface. Some pairs
 * differ in name: getLevel reads request, getMarker reads response, getFormat reads label, getTag
 * reads detail and getThrowable reads cause.
 */
package com.yourcompany.internal;

public class CommandContext implements LogEvent {

    LogLevel request;
    HierarchyNode response;
    String message;
    DelegatingLogger source;
    /**
     * The array is kept and returned by reference, so later changes to it by the caller show up in
     * getArguments.
     */
    Object[] arguments;
    /**
     * Stays 0 until setTimestamp is called.
     */
    long timestamp;
    String detail;
    Throwable cause;
    String label;

    @Override
    public LogLevel getLevel() {
        return request;
    }

    public void setRequest(LogLevel request) {
        this.request = request;
    }

    @Override
    public HierarchyNode getMarker() {
        return response;
    }

    public void setResponse(HierarchyNode response) {
        this.response = response;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public DelegatingLogger getSource() {
        return source;
    }

    public void setSource(DelegatingLogger source) {
        this.source = source;
    }

    @Override
    public String getFormat() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getTag() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public Throwable getThrowable() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }
}
