package com.PecosCore.Windows.Shared;

/**
 * The main window's management of its panels, which it creates from their class names.
 */
public interface IComponentManager
{
	/** Creates a public no-argument instance of the class and shows it */
	void showComponent(String className, String title, String tooltip, boolean closable);

	/** Creates, shows and locks an instance of the class; returns the instance */
	Object showAndLockComponent(String className, String title, String systemName);

	void closeSelectedComponent();

	void closeAllComponents();

	void closeLeftSelectedComponent();

	void closeRightSelectedComponent();

	void closeAllLeftComponents();

	void closeAllRightComponents();
}
