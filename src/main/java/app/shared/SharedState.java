package app.shared;

/** Type of AppController.sharedState, state shared across components; the code keeps no members in it. */
public final class SharedState {
}
