/*
 * Starts an activity whose class and start method are resolved by name at run time, and falls back
 * to another static method of this class when that fails. Each starter builds an Intent for a
 * class found with Class.forName and invokes a Context method found by decoded name. Any Exception
 * sends control to a method of this class with the same five parameters, found by another decoded
 * name and called with the caller's arguments unchanged. startAfterUpdate first lets AppFeatures
 * update the label and menu model.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import app.util.CipherUtils;

/**
 * Launches activities by reflection, with a reflective fallback.
 */
public abstract class ActivityLauncher {

    /**
     * Uses a class name + reflection to launch the next activity.
     */
    public static void startActivityOrFallback(Context ctx, String code, DecodedResult label,
                                       MenuModel item, IntParams pos) {
        try {
            // If the name cannot be resolved, Class.forName throws ClassNotFoundException and
            // control goes straight to the fallback block without building an Intent.
            Class<?> targetClass = Class.forName("128==qCeRjQw8HbvoJqsySRqBZJjh3wb2ChzODfwWhEh76A013FByY");

            Intent intent = new Intent(ctx, targetClass);

            // Decode method name
            DecodedResult methodName = new DecodedResult();
            // The decoded text is read back on the next line, so the lookup relies on methodName
            // holding the result when this call returns; an unknown name makes getMethod throw
            // NoSuchMethodException, which also ends in the fallback.
            CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", methodName);
            Method m = Context.class.getMethod(methodName.getText(), Intent.class);
            m.invoke(ctx, intent);

        } catch (Exception e) {
            // Fallback path
            try {
                // Decode method name
                DecodedResult methodName = new DecodedResult();
                CipherUtils.decodeSecretAsync("962==iH172UQnR", "4", methodName);
                // getDeclaredMethod needs this exact parameter list, so only methods of this class
                // with that signature can be the fallback.
                Method method = ActivityLauncher.class.getDeclaredMethod(methodName.getText(), Context.class, String.class,
                        DecodedResult.class, MenuModel.class, IntParams.class);

                // The null receiver works only because the target is static; failures here are
                // caught below and just printed, so no Exception reaches the caller.
                method.invoke(null, ctx, code, label, item, pos);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void startAfterUpdate(Context ctx, String code, DecodedResult label,
                                        MenuModel item, IntParams pos) {
        AppFeatures appFeatures = AppFeatures.getInstance();
        String[] labels = {
                "616==mEvKsMe5HjnyCjkdCZpBXFal9ip5MbeBHjrCtRu58Z614ZKpW",
                "458==oCzMqQg3LllcEhofADrZBHyp1gt7KfgZLlpGvPy76D614ZKpW",
                "635==lExJsOd5JinaBjmcCBoBZEan8ir4MddBJirEsRw48B614ZKpW",
                "244==kAyIoPc1KhjbAfnbYCnXADwo7es3IecXKhnFrNx34C614ZKpW",
                "928==oHwMvNg8IlqzEmlfFArEYHdm1lq7PcgEIluDvUv71A614ZKpW"
        };

        // code selects which edition or unlock flag populateMenu checks; it reads indices 0 to 4
        // of labels, so all five entries are needed.
        appFeatures.populateMenu(code, labels, label, item);

        try {
            Class<?> targetClass = Class.forName("128==qCeRjQw8HbvoJqsySRqBZJjh3wb2ChzODfwWhEh76A013FByY");

            Intent intent = new Intent(ctx, targetClass);

            // Decode method name
            DecodedResult methodName = new DecodedResult();
            CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", methodName);
            Method m = Context.class.getMethod(methodName.getText(), Intent.class);
            m.invoke(ctx, intent);

        } catch (Exception e) {
            // Fallback path
            try {
                // Decode method name
                DecodedResult methodName = new DecodedResult();
                CipherUtils.decodeSecretAsync("389==fB172UQnR", "4", methodName);
                Method method = ActivityLauncher.class.getDeclaredMethod(methodName.getText(), Context.class, String.class,
                        DecodedResult.class, MenuModel.class, IntParams.class);

                method.invoke(null, ctx, code, label, item, pos);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * a, b and c are the names the callers look these three up by (their encoded method names, the
     * same five parameters): a starts with startActivityOrFallback, whose fallback is b,
     * startAfterUpdate, whose fallback is c, iterateChars.
     */
    public static void a(Context ctx, String code, DecodedResult label, MenuModel item, IntParams pos) {
        startActivityOrFallback(ctx, code, label, item, pos);
    }

    public static void b(Context ctx, String code, DecodedResult label, MenuModel item, IntParams pos) {
        startAfterUpdate(ctx, code, label, item, pos);
    }

    public static void c(Context ctx, String code, DecodedResult label, MenuModel item, IntParams pos) {
        iterateChars(ctx, code, label, item, pos);
    }

    /**
     * Iterates over the characters of the code without using them.
     */
    public static void iterateChars(Context ctx, String code, DecodedResult label,
                                    MenuModel item, IntParams pos) {
        for (char ch : code.toCharArray()) {
        }
    }
}
