/*
 * Declares an empty public class with no fields or methods.
 */
package hr.solmefen.lokovoznja;

public class LocationGooglePlayService {
}
