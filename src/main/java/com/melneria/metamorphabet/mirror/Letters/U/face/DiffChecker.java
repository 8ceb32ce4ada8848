package com.melneria.metamorphabet.mirror.Letters.U.face;

public class DiffChecker {
    /**
     * Empty hook. The constructor calls it only when the instance is exactly a DiffChecker.
     */
    protected void initializeDiffChecker() {
    }

    public DiffChecker() {
        // Subclasses run their own initializer chain
        if (DiffChecker.class == this.getClass()) {
            this.initializeDiffChecker();
        }
    }
}
