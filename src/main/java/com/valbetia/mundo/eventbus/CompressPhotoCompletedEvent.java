/*
 * Event carrying a compression outcome with its input and output file paths; SUCCESS is the only
 * outcome type.
 */
package com.valbetia.mundo.eventbus;

public class CompressPhotoCompletedEvent {

    public enum Type {
        SUCCESS
    }

    private Type type;
    private String inputFile;
    private String outputFile;

    public CompressPhotoCompletedEvent(Type type, String inputFile, String outputFile) {
        this.type = type;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
    }

    public Type getType() {
        return type;
    }

    public String getInputFile() {
        return inputFile;
    }

    public String getOutputFile() {
        return outputFile;
    }
}
