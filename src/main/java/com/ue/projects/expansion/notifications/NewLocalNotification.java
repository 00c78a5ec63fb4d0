package com.ue.projects.expansion.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.CMSSingleDetailActivity;
import com.ue.projects.expansion.activities.MainContainerActivity;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Clase helper para mostrar las
 * LocalNotification que tiene referencia
 * a una noticia
 */
public class NewLocalNotification {

    /**
     * Serves both as the visible title and as the tag passed to NotificationManager. The tag
     * together with the id identifies each notification.
     */
    private static final String NOTIFICATION_TAG = "Expansión";

    /**
     * Must match the channel created in notify(Context, Notification, int), since the builder
     * posts to this id.
     */
    private static final String CHANNEL_ID = "expansion_news";
    private static final String CHANNEL_NAME = "Noticias";
    /**
     * Starts at 0 in each process and is not persisted, so ids restart when the process is
     * recreated. It is also the PendingIntent request code.
     */
    private static int notificacionesEditorialCounter;

    /**
     * Picasso only keeps weak references to targets, so pending ones are held here until loaded.
     */
    private static final Set<Target> PENDING_TARGETS = new HashSet<>();

    /**
     * Helper que muestra la notificacion local utilizando el objeto
     * DatosAdjuntosNotification
     *
     * @param context           Context
     * @param datosAdjuntosNotification Entity representativo de la notificacion
     */
    public static void notify(
            final Context context,
            final DatosAdjuntosNotification datosAdjuntosNotification) {

        // A null payload shows nothing.
        if (datosAdjuntosNotification == null) return;

        // The ticker, the collapsed text and the expanded text all come from the same message.
        final String ticker = datosAdjuntosNotification.getMensaje();
        final String titulo = datosAdjuntosNotification.getMensaje();
        final String titulo2 = datosAdjuntosNotification.getMensaje();
        final String mensaje = context.getString(R.string.notification_ver_en_app_text);
        Intent intent;

        if (!TextUtils.isEmpty(datosAdjuntosNotification.getUrl())) {
            // añadir al intent la url y notificaciones id
            intent = new Intent(context, CMSSingleDetailActivity.class);
            // For example, an id of 123 gives "notificaciones/123". Without an id the value is
            // just "notificaciones".
            intent.putExtra("arg_from",
                    "notificaciones" +
                            (TextUtils.isEmpty(datosAdjuntosNotification.getId()) ? "" : "/" +
                                    datosAdjuntosNotification.getId()));
            intent.putExtra("arg_url_cms_item",
                    datosAdjuntosNotification.getUrl());
        } else {
            // crear intent principal de la app sino encontro contenido que procesar
            intent = new Intent(context, MainContainerActivity.class);
        }

        // Opening from the notification starts a fresh task and clears whatever activities the app
        // had open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // creando id de notificación
        int idNotificacion = notificacionesEditorialCounter++;

        if (!Utils.checkUrlOpenInWebInternally(context, datosAdjuntosNotification.getUrl()) &&
                !Utils.checkUrlOpenInWebExternally(context, datosAdjuntosNotification.getUrl())) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // configurar notificación
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSound(null);
        builder.setDefaults(Notification.DEFAULT_SOUND |
                Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(NOTIFICATION_TAG)
                .setContentText(titulo)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(ticker)
                .setChannelId(CHANNEL_ID);
        // The request code is the notification id, so each notification keeps its own extras
        // instead of overwriting an earlier PendingIntent. From Android 12 (S) a PendingIntent
        // must declare its mutability, hence FLAG_IMMUTABLE there.
        builder.setContentIntent(PendingIntent.getActivity(
                context, idNotificacion, intent,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE));
        // Tapping the notification removes it.
        builder.setAutoCancel(true);

        // With an image, loadImage posts the notification, possibly later from a Picasso callback.
        if (!TextUtils.isEmpty(datosAdjuntosNotification.getImagen())) {
            loadImage(context, datosAdjuntosNotification, titulo2, idNotificacion, builder, mensaje);
        } else {
            // enviando notificación sin bigPictureStyle pero con texto
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(titulo2)
                    .setBigContentTitle(NOTIFICATION_TAG)/*Titulo Cuando se expande*/
                    .setSummaryText(mensaje));
            notify(context, builder.build(), idNotificacion);
            notify(context, builder.build(), idNotificacion);
        }
    }

    /**
     * Metodo usado para hacer la carga de la imagen desde Picasso
     * @param context Context
     * @param datosAdjuntosNotification Entity Representativo de la notificación
     * @param titulo El texto de la notificación
     * @param idNotificacion ID Notificacion
     * @param builder      Builder de la notificación
     * @param mensaje El mensaje de Summary
     */

    private static void loadImage(
            final Context context,
            final DatosAdjuntosNotification datosAdjuntosNotification,
            final String titulo,
            final int idNotificacion,
            final NotificationCompat.Builder builder,
            final String mensaje
    ) {
        try {
            // Picasso's get() downloads synchronously and throws IllegalStateException on the main
            // thread. That case is handled below with an asynchronous load into a Target.
            Bitmap bitmapLoaded = Picasso.get().load(datosAdjuntosNotification.getImagen()).get();
            if (bitmapLoaded != null) {
                // enviando notificación con bigPictureStyle
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmapLoaded)
                        .setBigContentTitle(titulo)
                        .setSummaryText(titulo));
                notify(context, builder.build(), idNotificacion);
            } else {
                // enviando notificación sin bigPictureStyle pero con texto
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(titulo)
                        .setBigContentTitle(titulo) /*Titulo Cuando se expande*/
                        .setSummaryText(mensaje));
                notify(context, builder.build(), idNotificacion);
            }
        } catch (IOException e) {
            // A failed download still posts the notification, as text only.
            e.printStackTrace();
            // enviando notificación sin bigPictureStyle pero con texto
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(titulo)
                    .setBigContentTitle(NOTIFICATION_TAG)
                    .setSummaryText(mensaje));
            notify(context, builder.build(), idNotificacion);
        } catch (IllegalStateException e) {
            // la llamada sincrona no se permite en el main thread >
            // descargando bitmap de forma asíncrona
            Picasso.get()
                    .load(datosAdjuntosNotification.getImagen())
                    .into(new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            PENDING_TARGETS.remove(this);
                            // Whether or not a bitmap arrives, the notification is posted with the
                            // same id.
                            if (bitmap != null) {
                                // enviando notificación con bigPictureStyle
                                builder.setStyle(new NotificationCompat.BigPictureStyle()
                                        .bigPicture(bitmap)
                                        .setBigContentTitle(NOTIFICATION_TAG)/*Titulo Cuando se expande*/
                                        .setSummaryText(titulo));
                            } else {
                                // enviando notificación sin bigPictureStyle pero con texto
                                builder.setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(titulo)
                                        .setBigContentTitle(NOTIFICATION_TAG) /*Titulo Cuando se expande*/
                                        .setSummaryText(mensaje));
                            }

                            // mostrar notificación
                            NewLocalNotification.notify(context, builder.build(), idNotificacion);
                        }

                        // On a failed async load the text-only version is posted under the same
                        // id.
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            PENDING_TARGETS.remove(this);
                            // enviando notificación sin bigPictureStyle pero con texto
                            builder.setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(titulo)
                                    .setBigContentTitle(NOTIFICATION_TAG) /*Titulo Cuando se expande*/
                                    .setSummaryText(mensaje));
                            // mostrar notificación
                            NewLocalNotification.notify(context, builder.build(), idNotificacion);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            PENDING_TARGETS.add(this);
                        }
                    });
        }
    }

    /**
     * Metodo usado para crear el NotificationChannel y el Notification
     * @param context Context
     * @param notification Notificacion
     * @param idNotificacion El ID de notificacion;
     */
    private static void notify(
            final Context context,
            final Notification notification,
            final int idNotificacion) {
        // Without a NotificationManager nothing is shown.
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            // Channels exist only from Android 8 (O). Creating an existing channel again does not
            // change the importance the user has set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final int importance = NotificationManager.IMPORTANCE_HIGH;
                final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                nm.createNotificationChannel(notificationChannel);
            }
            // Posting again with the same tag and id replaces the shown notification instead of
            // adding a second one.
            nm.notify(NOTIFICATION_TAG, idNotificacion, notification);
        }
    }
}
