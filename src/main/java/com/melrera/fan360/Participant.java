package com.melrera.fan360;

import java.util.List;

/**
 * A side of a stat event. detailId identifies the participant's team; metadata may hold an OTHER
 * entry naming its role (HOME or VISITOR).
 */
public class Participant {

    public String detailId;

    public List<ParticipantMetadata> metadata;

    public Participant() {
    }
}
