/*
 * Builds a drag-and-drop model from a question. Per-language axis labels and numeric axis bounds
 * come from the element properties, with Y bounds read only for choice type 32. The choices become
 * a map of preset item ids to attachments, and the stored response text is parsed into a response
 * map. setItemPosition and removeItem then change that response map as items are dropped or taken
 * away, and filterIncludedPresetResponses returns the entries of one survey element.
 */
package de.dalvorio.mQuestSurvey.survey.model;

import android.graphics.Point;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of the drag and drop interaction elements.
 */
public class DragAndDropModel {

    public int choiceType;
    public String textMinX;
    public String textMaxX;
    public String textMinY;
    public String textMaxY;
    public int valueMinX;
    public int valueMaxX;
    public int valueMinY;
    public int valueMaxY;

    /**
     * setItemPosition and removeItem key this map by preset item id, so each item has at most one
     * position.
     */
    public Map<String, DragDropResponse> responses;
    // presetItemId -> attachment of the choice
    public Map<String, String> dndElements;

    public DragAndDropModel(IQuestion model, String language) {
        this.choiceType = model.getChoiceType();

        ElementPropertiesReader elProps = new ElementPropertiesReader(model.getElementProperties());
        // Label keys end with the language code, so each language has its own four labels; an
        // absent key yields the supplied default.
        this.textMaxX = elProps.getElementProperty("question_dnd_label_x_max_" + language, "");
        this.textMinX = elProps.getElementProperty("question_dnd_label_x_min_" + language, "");

        this.textMaxY = elProps.getElementProperty("question_dnd_label_y_max_" + language, "");
        this.textMinY = elProps.getElementProperty("question_dnd_label_y_min_" + language, "");

        // The X range defaults to 0 to 100 when the properties are absent.
        this.valueMaxX = elProps.getElementProperty("question_dnd_value_x_max", 100);
        this.valueMinX = elProps.getElementProperty("question_dnd_value_x_min", 0);
        // choice type 32: two-dimensional drag and drop
        if (choiceType == 32) {
            valueMaxY = elProps.getElementProperty("question_dnd_value_y_max", 100);
            valueMinY = elProps.getElementProperty("question_dnd_value_y_min", 0);
        }

        IChoiceAnswer[] choices = model.getChoices();
        // LinkedHashMap keeps the choices in order; a repeated preset id keeps its first position
        // but takes the later attachment.
        this.dndElements = new LinkedHashMap<>();
        for (IChoiceAnswer choice : choices) {
            int choiceId = choice.getChoiceId();
            String presetItemId = DragDropResponse.presetItemIdFrom(choice.getSurveyElementId(), choiceId);
            this.dndElements.put(presetItemId, choice.getAttachment());
        }

        // The question must carry a response object here, since its text is read without a null
        // check.
        String responseText = model.getResponse().getResponseText();
        this.responses = DragDropResponseParser.getDragAndDropResponseMap(responseText);
    }


    public void setItemPosition(String presetItemId, Point dropBoxPositionPixels) {
        // Stores the drop box's pixel x and y, replacing any earlier position stored under the
        // same preset id.
        responses.put(presetItemId, DragDropResponse.build(presetItemId, dropBoxPositionPixels.x, dropBoxPositionPixels.y));
    }


    public void removeItem(String presetItemId) {
        responses.remove(presetItemId);
    }


    /**
     * Filter the internal, complete response model for a specific element id.
     */
    public List<DragDropResponse> filterIncludedPresetResponses(int surveyElementId) {
        // filter for surveyElementId
        List<DragDropResponse> responseList = new ArrayList<>();
        // Scans every stored response; an element with no placed items gets an empty list.
        for (DragDropResponse resp : responses.values()) {
            if (resp.getElementId() == surveyElementId) {
                responseList.add(resp);
            }
        }
        return responseList;
    }

}
