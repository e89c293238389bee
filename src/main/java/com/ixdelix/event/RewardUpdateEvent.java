package com.ixdelix.event;

/**
 * Empty marker event: posted after a reward group is added or removed; only its type matters.
 */
public class RewardUpdateEvent {
}
