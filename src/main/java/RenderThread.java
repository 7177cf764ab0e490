/**
 * Polls the current screen, repainting it when tick reports a change, and steps scheduled items.
 * With no screen, it clears any pending cache flush and slows polling from 100 to 300 ms.
 */
public class RenderThread extends Thread {	
	public static boolean flushPending;
	private static CommandSet tasks;
	
	public RenderThread() {
	}
	
	public void run() {
		Screen screen;
		Item task;
		Object[] items;
		long time = 100L;
		while (true) {
			try {
				while (true) {
					Thread.sleep(time);
					if ((screen = App.currentScreen) != null) {
						if (screen.tick()) {
							screen.repaint();
							time = 100L;
						}
						if (tasks != null) {
							items = tasks.getItems();
							for (int i = 0; i < items.length; ++i) {
								// A null entry ends the scan, so items after it are skipped.
								if ((task = (Item)items[i]) == null)
									break;
								if (task.animate())
									task.invalidateParents();
							}
						}
						// Dropping a screen that is no longer displayed lets the next pass run the
						// pending cache flush.
						if (flushPending && App.display.getCurrent() != screen)
							App.currentScreen = null;
						continue;
					}
					if (flushPending) {
						App.clearCache();
						flushPending = false;
					}
					time = 300L;
				}
			}
			catch (InterruptedException e) {}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void schedule(Item task) {
		if (tasks == null)
			tasks = new CommandSet();
		tasks.add(task);
	}
	
	public static void unschedule(Item task) {
		if (tasks != null)
			tasks.remove(task);
	}
}
