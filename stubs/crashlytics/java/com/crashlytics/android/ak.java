/*
 * Stand-in for a class of the Crashlytics SDK (not available here): the texts of the dialog
 * built by x.
 */
package com.crashlytics.android;

/**
 * Dialog texts: a() title, b() message, c() neutral, d() positive and e() negative button.
 */
final class ak {
	String a() {
		return "Informe de error";
	}

	String b() {
		return "La aplicación encontró un problema.";
	}

	String c() {
		return "Cerrar";
	}

	String d() {
		return "Enviar";
	}

	String e() {
		return "No enviar";
	}
}
