package com.ixnovia.statemachine.impl;

import com.ixnovia.active.Registry;
import com.ixnovia.model.StateConditionException;
import com.ixnovia.model.StateMachine;
import com.ixnovia.model.impl.ModelReader;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.statemachine.NoSuchModelExeption;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Registry of the UML state machine models read from model documents of the repository.
 */
public class UMLModelRegistry implements Registry {

    /** Id the repository administrator gives this registry under. */
    public static final String ID = "com.ixnovia.repository.impl.UMLModelsRegistry";

    private final Map models = new HashMap();

    public String getId() {
        return ID;
    }

    /**
     * Registers the model of the given name from a model document. The document is read from
     * documentPath unless content already gives it as a DOM Document; owner is not used here. A
     * name the document does not define is not registered (see isItemValid).
     */
    public void register(String documentPath, Object content, String modelName, Object owner) throws IOException {
        Document doc;
        if (content instanceof Document) {
            doc = (Document) content;
        } else {
            RepositoryDocument rd = RepositoryController.getDocument(documentPath);
            if (rd == null) {
                throw new IOException("No model document " + documentPath);
            }
            try {
                doc = rd.getDOMDocument();
            } catch (Exception e) {
                throw new IOException("Cannot read " + documentPath + ": " + e);
            }
        }
        try {
            StateMachine model = (StateMachine) ModelReader.read(doc).get(modelName);
            if (model != null) {
                models.put(modelName, model);
            }
        } catch (StateConditionException e) {
            throw new IOException("Bad condition in " + documentPath + ": " + e.getMessage());
        }
    }

    public boolean isItemValid(String modelName) {
        return models.containsKey(modelName);
    }

    public StateMachine getModel(String modelName) throws NoSuchModelExeption {
        StateMachine model = (StateMachine) models.get(modelName);
        if (model == null) {
            throw new NoSuchModelExeption(modelName);
        }
        return model;
    }
}
