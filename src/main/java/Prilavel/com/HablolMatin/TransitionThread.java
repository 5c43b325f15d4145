/*
 * Runs a timed, stepwise screen transition on a TransitionCanvas, reading and changing the
 * canvas's offset, strip and wipe values through its static accessors. The constructor takes the
 * step count from the canvas grid size and clears the canvas ready flag. Each pass of run sleeps
 * for the canvas delay, applies one step of the effect numbered 0 to 10 and repaints only the area
 * that changed. When no steps remain, the loop ends, ready is set again and the whole canvas is
 * repainted.
 */
package Prilavel.com.HablolMatin;

// Advances the canvas transition one step per tick until all steps are done.
final class TransitionThread extends Thread {
	/**
	 * Loop flag, cleared only in the finishing branch of run.
	 */
	private boolean running;
	/**
	 * Steps left; every effect branch takes off one per tick. With a grid size of 8 there are
	 * eight drawing ticks, then a ninth tick that finishes.
	 */
	private int remaining;
	private final TransitionCanvas canvas;

	public TransitionThread(TransitionCanvas paramCanvas) {
		canvas = paramCanvas;
		running = true;
		remaining = TransitionCanvas.getGridSize(canvas);
		// Ready stays false for as long as the transition is running, and run sets it back to true
		// at the end.
		TransitionCanvas.setReady(canvas, false);
	}

	public final void run() {
		while (running)
			try {
				// The sleep comes before the work, so the first step is drawn one delay after
				// start. An interrupt skips that tick's work and the loop goes round again.
				sleep(TransitionCanvas.getDelay(canvas));
				if (remaining != 0) {
					// Horizontal effect: offsetX grows by one cell and the strip width becomes 2 *
					// remaining * cellSize. With cellSize 10 and remaining 5, offsetX gains 10 and
					// the strip width becomes 80. A band of width offsetX is then repainted at the
					// left edge and another at the right edge.
					if (TransitionCanvas.getEffect(canvas) == 0) {
						TransitionCanvas.addOffsetX(canvas, TransitionCanvas.getCellSize(canvas));
						remaining--;
						TransitionCanvas.setStripWidth(canvas, 2 * remaining * TransitionCanvas.getCellSize(canvas));
						canvas.repaint(0, 0, TransitionCanvas.getOffsetX(canvas), TransitionCanvas.getScreenHeight(canvas));
						// serviceRepaints makes the canvas handle the pending repaint before the
						// next one is queued, so each band is painted in turn.
						canvas.serviceRepaints();
						canvas.repaint(TransitionCanvas.getScreenWidth(canvas) - TransitionCanvas.getOffsetX(canvas), 0, TransitionCanvas.getOffsetX(canvas),
								TransitionCanvas.getScreenHeight(canvas));
						canvas.serviceRepaints();
					}
					if (TransitionCanvas.getEffect(canvas) == 1) {
						TransitionCanvas.addOffsetX(canvas, TransitionCanvas.getCellSize(canvas));
						remaining--;
						TransitionCanvas.setStripWidth(canvas, remaining * TransitionCanvas.getCellSize(canvas));
						// Repaints the band between the new strip edge and offsetX.
						canvas.repaint(TransitionCanvas.getStripWidth(canvas), 0, TransitionCanvas.getOffsetX(canvas) - TransitionCanvas.getStripWidth(canvas),
								TransitionCanvas.getScreenHeight(canvas));
					}
					// Vertical version of effect 0, stepping by the cell count. It repaints a top
					// band of height offsetY and everything below offsetY plus the strip height.
					if (TransitionCanvas.getEffect(canvas) == 2) {
						TransitionCanvas.addOffsetY(canvas, TransitionCanvas.getCellCount(canvas));
						remaining--;
						TransitionCanvas.setStripHeight(canvas, 2 * remaining * TransitionCanvas.getCellCount(canvas));
						canvas.repaint(0, 0, TransitionCanvas.getScreenWidth(canvas), TransitionCanvas.getOffsetY(canvas));
						canvas.serviceRepaints();
						canvas.repaint(0, TransitionCanvas.getOffsetY(canvas) + TransitionCanvas.getStripHeight(canvas), TransitionCanvas.getScreenWidth(canvas),
								TransitionCanvas.getScreenHeight(canvas) - (TransitionCanvas.getOffsetY(canvas) + TransitionCanvas.getStripHeight(canvas)));
						canvas.serviceRepaints();
					}
					if (TransitionCanvas.getEffect(canvas) == 3) {
						TransitionCanvas.addOffsetY(canvas, TransitionCanvas.getCellCount(canvas));
						remaining--;
						TransitionCanvas.setStripHeight(canvas, remaining * TransitionCanvas.getCellCount(canvas));
						canvas.repaint(0, TransitionCanvas.getStripHeight(canvas), TransitionCanvas.getScreenWidth(canvas), TransitionCanvas.getOffsetY(canvas) - TransitionCanvas.getStripHeight(canvas));
						canvas.serviceRepaints();
					}
					if (TransitionCanvas.getEffect(canvas) == 4) {
						// Repaints every strip column before the offset and width are updated, so
						// the widths come from the previous step.
						for (int i = 0; i < TransitionCanvas.getStripCount(canvas); i++) {
							canvas.repaint(i * TransitionCanvas.getLastCellSize(canvas), 0,
									TransitionCanvas.getLastCellSize(canvas) - TransitionCanvas.getStripWidth(canvas) - TransitionCanvas.getCellSize(canvas), TransitionCanvas
											.getScreenHeight(canvas));
							canvas.serviceRepaints();
						}

						TransitionCanvas.addOffsetX(canvas, TransitionCanvas.getCellSize(canvas));
						remaining--;
						TransitionCanvas.setStripWidth(canvas, remaining * TransitionCanvas.getCellSize(canvas));
					}
					if (TransitionCanvas.getEffect(canvas) == 5) {
						TransitionCanvas.addOffsetY(canvas, TransitionCanvas.getCellCount(canvas));
						remaining--;
						TransitionCanvas.setStripHeight(canvas, remaining * TransitionCanvas.getCellCount(canvas));
						// Unlike effect 4, this branch updates the strip height first and then
						// repaints each row.
						for (int j = 0; j < TransitionCanvas.getStripCount(canvas); j++) {
							canvas.repaint(0, j * TransitionCanvas.getRowHeight(canvas), TransitionCanvas.getScreenWidth(canvas), TransitionCanvas.getRowHeight(canvas)
									- TransitionCanvas.getStripHeight(canvas) - TransitionCanvas.getCellCount(canvas));
							canvas.serviceRepaints();
						}

					}
					if (TransitionCanvas.getEffect(canvas) == 6) {
						TransitionCanvas.addOffsetY(canvas, TransitionCanvas.getCellCount(canvas));
						remaining--;
						TransitionCanvas.setStripHeight(canvas, remaining * TransitionCanvas.getCellCount(canvas));
						canvas.repaint(0, 0, TransitionCanvas.getScreenWidth(canvas), TransitionCanvas.getOffsetY(canvas));
					}
					if (TransitionCanvas.getEffect(canvas) == 7) {
						// This branch and effect 9 change only the remaining count and the strip
						// size, not the offsets.
						remaining--;
						TransitionCanvas.setStripHeight(canvas, remaining * TransitionCanvas.getCellCount(canvas));
						canvas.repaint(TransitionCanvas.getOffsetX(canvas), TransitionCanvas.getStripHeight(canvas) - TransitionCanvas.getOffsetY(canvas), TransitionCanvas.getScreenWidth(canvas),
								TransitionCanvas.getCellCount(canvas));
					}
					if (TransitionCanvas.getEffect(canvas) == 8) {
						TransitionCanvas.addOffsetX(canvas, TransitionCanvas.getCellSize(canvas));
						remaining--;
						TransitionCanvas.setStripWidth(canvas, remaining * TransitionCanvas.getCellSize(canvas));
						canvas.repaint(0, 0, TransitionCanvas.getOffsetX(canvas), TransitionCanvas.getScreenHeight(canvas));
					}
					if (TransitionCanvas.getEffect(canvas) == 9) {
						remaining--;
						TransitionCanvas.setStripWidth(canvas, remaining * TransitionCanvas.getCellSize(canvas));
						canvas.repaint(TransitionCanvas.getStripWidth(canvas) - TransitionCanvas.getOffsetX(canvas), TransitionCanvas.getOffsetY(canvas), TransitionCanvas
								.getCellSize(canvas), TransitionCanvas.getScreenHeight(canvas));
					}
					if (TransitionCanvas.getEffect(canvas) == 10) {
						// Moves eight wipe edges by one step each: A and B grow and C and D shrink
						// by the cell size, E and F shrink and G and H grow by the cell count. The
						// whole canvas is then repainted.
						TransitionCanvas.addWipeA(canvas, TransitionCanvas.getCellSize(canvas));
						TransitionCanvas.addWipeB(canvas, TransitionCanvas.getCellSize(canvas));
						TransitionCanvas.subWipeC(canvas, TransitionCanvas.getCellSize(canvas));
						TransitionCanvas.subWipeD(canvas, TransitionCanvas.getCellSize(canvas));
						TransitionCanvas.subWipeE(canvas, TransitionCanvas.getCellCount(canvas));
						TransitionCanvas.subWipeF(canvas, TransitionCanvas.getCellCount(canvas));
						TransitionCanvas.addWipeG(canvas, TransitionCanvas.getCellCount(canvas));
						TransitionCanvas.addWipeH(canvas, TransitionCanvas.getCellCount(canvas));
						remaining--;
						canvas.repaint();
					}
				} else {
					// Reached on the tick after the last step. It marks the canvas ready and
					// returns without waiting for another delay.
					running = false;
					TransitionCanvas.setReady(canvas, true);
					canvas.repaint();
					return;
				}
			} catch (InterruptedException interruptedException) {
			}
	}
}
