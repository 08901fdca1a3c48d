package com.talrator.mysdk.api.antiaddiction;

/**
 * The texts of the prompt a minor sees on entering the game's store, for a game that shows it in
 * its own view.
 */
public class StorePromptDialogData {
    private final String title;
    private final String button;
    private final String body;

    public StorePromptDialogData(String title, String button, String body) {
        this.title = title;
        this.button = button;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getButton() {
        return button;
    }

    public String getBody() {
        return body;
    }
}
