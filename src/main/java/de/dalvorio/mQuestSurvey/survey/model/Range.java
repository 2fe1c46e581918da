/*
 * Integer span covering location up to, but not including, location + length, with a (-1, -1)
 * value for no range.
 */
package de.dalvorio.mQuestSurvey.survey.model;

public class Range {

    public int location;
    public int length;


    public Range(int location, int length) {
        this.location = location;
        this.length = length;
    }


    public boolean contains(int index) {
        // For example, location 3 and length 2 contain 3 and 4 but not 5.
        return index >= location && index - location < length;
    }


    public int end() {
        return location + length;
    }


    /**
     * Its contains is false for every index, and its end is -2.
     */
    public static Range NO_RANGE() {
        return new Range(-1, -1);
    }


    @Override
    public String toString() {
        return "Range{" +
                "location=" + location +
                ", length=" + length +
                '}';
    }
}
