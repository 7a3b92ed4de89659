package com.melrera.fan360;

/**
 * Base of the per-sport stats summaries of a team or player. team places it in its league,
 * conference and division.
 */
public class ParticipantStatsSummary {

    public Team team;

    public ParticipantStatsSummary() {
    }
}
