package newsapp.shared.events;

/**
 * Posted sticky once an upload is deleted; the remaining uploads are in NewsStore.
 */
public class DeleteEvent {
}
