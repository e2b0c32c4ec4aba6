/*
 * Applies a use case change to its controller. It logs the change, stores the use case's config in
 * the dispatcher under its id plus hash code, and dispatches requests. The reset path also resets
 * controller state first and opens the camera when the state is 4.
 */
package app.callbacks;

import app.camera.view.UseCase;

public final class UseCaseTask implements Runnable {
    public final int kind;
    public final CameraController controller;
    public final UseCase useCase;

    public UseCaseTask(CameraController controller, UseCase useCase, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.useCase = useCase;
    }

    @Override
    public final void run() {
        // kind 0 reports an updated use case, any other value a reset one
        switch (kind) {
            case 0:
                {
                    CameraController controller = this.controller;
                    UseCase useCase = this.useCase;
                    // getClass() throws NullPointerException if controller is null, before
                    // anything is logged or stored.
                    controller.getClass();
                    controller.log("Use case " + useCase + " UPDATED");
                    controller.dispatcher.put(useCase.getId() + useCase.hashCode(), useCase.config);
                    controller.dispatchRequests();
                    return;
                }
            default:
                {
                    CameraController controller = this.controller;
                    UseCase useCase = this.useCase;
                    controller.getClass();
                    controller.log("Use case " + useCase + " RESET");
                    controller.dispatcher.put(useCase.getId() + useCase.hashCode(), useCase.config);
                    controller.resetState();
                    controller.dispatchRequests();
                    if (controller.state == 4) {
                        controller.openCamera();
                    }
                    return;
                }
        }
    }
}
