package de.drariren.bea.beaToolkit.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias;

/**
 * Drives the dialogs as a user does: a caller opens a dialog from its own thread and blocks; the test finds the
 * showing window and fills its fields and fires its buttons on the FX thread.
 */
public final class FxDriver
{
	static
	{
		// the dialogs keep their sizes in the user preferences and the certificate cache lives in the home folder
		try
		{
			System.setProperty("user.home", Files.createTempDirectory("home-").toString());
		}
		catch (Exception e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	private FxDriver()
	{
	}

	/** Calls the dialog the way its callers do, from a thread of its own; completes when the dialog returns. */
	public static <T> CompletableFuture<T> open(Callable<T> caller)
	{
		CompletableFuture<T> result = new CompletableFuture<>();
		new Thread(() -> {
			try
			{
				result.complete(caller.call());
			}
			catch (Throwable t)
			{
				result.completeExceptionally(t);
			}
		}, "dialog-caller").start();
		return result;
	}

	public static <T> T result(CompletableFuture<T> dialog) throws Exception
	{
		return dialog.get(20, TimeUnit.SECONDS);
	}

	/** Runs the call on the FX thread and returns its result. */
	static <T> T fx(Callable<T> call) throws Exception
	{
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try
			{
				result.complete(call.call());
			}
			catch (Throwable t)
			{
				result.completeExceptionally(t);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	/** The showing window with this title, once it is there. */
	public static Stage window(String title) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			try
			{
				Optional<Stage> stage = fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()
						&& title.equals(((Stage) w).getTitle())).map(w -> (Stage) w).findFirst());
				if (stage.isPresent())
				{
					return stage.get();
				}
			}
			catch (IllegalStateException notYetStarted)
			{
				// the caller's thread is still starting the platform
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window '" + title + "' showing");
	}

	static void closed(Stage stage) throws Exception
	{
		for (int i = 0; i < 100 && fx(stage::isShowing); i++)
		{
			Thread.sleep(100);
		}
		assertFalse(fx(stage::isShowing), stage.getTitle() + " still showing");
	}

	/** All nodes of the window, including the content of scroll and titled panes. */
	static List<Node> nodes(Stage stage) throws Exception
	{
		return fx(() -> {
			List<Node> all = new ArrayList<>();
			collect(stage.getScene().getRoot(), all);
			return all;
		});
	}

	private static void collect(Node node, List<Node> all)
	{
		if (node == null || all.contains(node))
		{
			return;
		}
		all.add(node);
		if (node instanceof ScrollPane)
		{
			collect(((ScrollPane) node).getContent(), all);
		}
		if (node instanceof TitledPane)
		{
			collect(((TitledPane) node).getContent(), all);
		}
		if (node instanceof Parent)
		{
			((Parent) node).getChildrenUnmodifiable().forEach(child -> collect(child, all));
		}
	}

	/** The texts the window shows: labels, buttons and text nodes. */
	static String texts(Stage stage) throws Exception
	{
		StringBuilder texts = new StringBuilder();
		for (Node node : nodes(stage))
		{
			String text = node instanceof Labeled ? ((Labeled) node).getText() : node instanceof Text ? ((Text) node).getText() : null;
			if (text != null && !text.isEmpty())
			{
				texts.append(text).append('\n');
			}
		}
		return texts.toString();
	}

	/** Checks the window shows these texts, the window icon and every image it places. */
	static void shows(Stage stage, String... texts) throws Exception
	{
		String shown = texts(stage);
		for (String text : texts)
		{
			assertTrue(shown.contains(text), "'" + text + "' not in " + stage.getTitle() + ":\n" + shown);
		}
		assertFalse(fx(() -> stage.getIcons().isEmpty() || stage.getIcons().get(0).isError()), "window icon");
		for (Node node : nodes(stage))
		{
			if (node instanceof ImageView && ((ImageView) node).getImage() != null)
			{
				assertFalse(((ImageView) node).getImage().isError(), "image in " + stage.getTitle());
			}
		}
	}

	static <T extends Node> List<T> all(Stage stage, Class<T> type) throws Exception
	{
		List<T> found = new ArrayList<>();
		nodes(stage).stream().filter(type::isInstance).forEach(node -> found.add(type.cast(node)));
		return found;
	}

	static ButtonBase button(Stage stage, String text) throws Exception
	{
		return all(stage, ButtonBase.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("no button '" + text + "' in " + stage.getTitle()));
	}

	/**
	 * Clicks the button. It returns at once, since a click may open a further dialog that blocks the FX thread in a
	 * nested loop until it closes.
	 */
	public static void click(Stage stage, String text) throws Exception
	{
		ButtonBase button = button(stage, text);
		Platform.runLater(button::fire);
	}

	/** Selects the table row whose label names the owner, once the dialog has listed it. */
	public static void choose(Stage stage, String owner) throws Exception
	{
		@SuppressWarnings("unchecked")
		TableView<DisplayedAlias> table = all(stage, TableView.class).get(0);
		for (int i = 0; i < 100; i++)
		{
			boolean selected = fx(() -> {
				for (DisplayedAlias alias : table.getItems())
				{
					if (alias.getLabel().contains(owner))
					{
						table.getSelectionModel().select(alias);
						return true;
					}
				}
				return false;
			});
			if (selected)
			{
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(owner + " not listed");
	}

	/** Types the text into the index-th input field of the window, ending with a key release as typing does. */
	static void type(Stage stage, int index, String text) throws Exception
	{
		TextInputControl field = all(stage, TextInputControl.class).get(index);
		fx(() -> {
			field.setText(text);
			field.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.END, false, false, false, false));
			return null;
		});
	}
}
