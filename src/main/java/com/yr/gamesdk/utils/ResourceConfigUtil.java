/*
 * Looks up an Android resource ID by type and entry name in the running app's package, after using
 * reflection to check that the app's R class has a nested class for that type.
 */
package com.yr.gamesdk.utils;

public class ResourceConfigUtil {
	/**
	 * Return resource by name
	 * @param className
	 * @param name
	 * @return resource ID
	 */
	@SuppressWarnings("unused")
	public static int getIdByName(String className, String name) {
		Class<?> r = null;
		// Stays 0 when the R class or type is missing or a lookup throws; getIdentifier also
		// returns 0 for an unknown name.
		int id = 0;
		//packageName of the running application
		String packageName = ContextUtil.getApplicationContext().getPackageName();
		try {
			r = Class.forName(packageName + ".R");
			Class<?>[] classes = r.getClasses();
			Class<?> desireClass = null;
			for (int i = 0; i < classes.length; ++i) {
				String classStr = classes[i].getName();
				// Nested class names look like pkg.R$drawable, so the part after $ is the resource
				// type.
				classStr = classStr.split("\\$")[1];
				if (classStr.equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
			if (desireClass != null)
				id = ContextUtil.getApplicationContext().getResources()
						.getIdentifier(name, className, packageName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return id;
	}
}
