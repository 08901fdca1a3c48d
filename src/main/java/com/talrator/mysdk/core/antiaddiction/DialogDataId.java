package com.talrator.mysdk.core.antiaddiction;

/**
 * The ids of the anti-addiction prompts that the server's settings carry.
 */
public enum DialogDataId {
    DAILY_GAME_TIME_DEPLETION_PROMPT("daily_game_time_depletion_prompt"),
    STORE_ENTER_PROMPT("store_enter_prompt"),
    PLAYER_IDENTIFICATION_COMPLETED_PROMPT("player_identification_completed_prompt");

    private final String id;

    DialogDataId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
