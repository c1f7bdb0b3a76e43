package de.prineza.yas.viewport.ws;

/**
 * A no-op for {@code ItemViewPanel} that is used when no elements are associated.
 *
 */
class BlankItemViewPanel extends ItemViewPanel {
    /**
     * Creates an instance of {@code BlankItemViewPanel}.
     */
    BlankItemViewPanel() {
        init();
    }

    private void init() {
    }

    @Override
    void updatePanel() {
    }

    @Override
    WorkspaceItem getWorkspaceItem() {
        // Returns null, so callers must treat a blank panel as having no associated item.
        return null;
    }

    @Override
    void setWorkspaceItem(WorkspaceItem workspace_item) {
    }

    @Override
    void setEditable(boolean is_editable) {
    }

    @Override
    void setFocus(int field_id) {
    }

    @Override
    boolean syncBackChanges() {
        // Reports success because a blank panel holds no edits, so syncing back can never fail or
        // lose data.
        return true;
    }
}
