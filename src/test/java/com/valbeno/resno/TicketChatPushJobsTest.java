package com.valbeno.resno;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valbeno.common.enums.TicketStatus;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.TicketFragment;
import com.valbeno.resno.fragment.TicketMessagesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;

/**
 * J29 tickets, J30 team chat, J31 push and J32 reconnect.
 */
public class TicketChatPushJobsTest extends AppTest {

    @Test
    public void ticketIsOpenedAnsweredAndClosed() {
        storeAccount("09120000002", "maryam123");
        final HomeActivity home = (HomeActivity) next(launch());

        click(home, R.id.img_ticket);
        final TicketFragment tickets = shown(home, TicketFragment.class);
        waitFor(() -> rows(tickets) != null && rows(tickets).getAdapter() != null);
        tickets.getView().findViewById(R.id.btn_new).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_title)).setText("Ad credit");
        ((TextView) dialog.findViewById(R.id.txt_body)).setText("My credit did not arrive.");
        dialog.findViewById(R.id.btn_send).performClick();
        waitFor(() -> !dialog.isShowing() && count(tickets) == 1);

        row(tickets, 0).findViewById(R.id.layout_ticket).performClick();
        final TicketMessagesFragment thread = shown(home, TicketMessagesFragment.class);
        waitFor(() -> count(thread) == 1);
        ((TextView) thread.getView().findViewById(R.id.txt_body)).setText("Any news?");
        thread.getView().findViewById(R.id.img_send).performClick();
        waitFor(() -> count(thread) == 2);
        Store.Ticket ticket = backend.store.tickets.get(backend.store.tickets.size() - 1);
        assertEquals(TicketStatus.USER_REPLY, ticket.status);

        backend.supportReply(ticket.id, "Paid today.");
        thread.getView().findViewById(R.id.btn_close_ticket).performClick();
        waitFor(() -> shown(home) == tickets && ticket.status == TicketStatus.CLOSED);
        waitFor(() -> count(tickets) == 1 && ((TextView) row(tickets, 0).findViewById(R.id.lbl_status)).getText()
                .equals(home.getString(R.string.ticket_status_closed)));

        row(tickets, 0).findViewById(R.id.layout_ticket).performClick();
        final TicketMessagesFragment closed = shown(home, TicketMessagesFragment.class);
        waitFor(() -> count(closed) == 3);
        assertEquals(View.GONE, closed.getView().findViewById(R.id.layout_send_message).getVisibility());
    }

    // ------------------------------------------------------------------------------------------

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits until a fragment of the type is shown in Home's content. */
    static <T extends Fragment> T shown(final HomeActivity home, final Class<T> type) {
        waitFor(() -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    static RecyclerView rows(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    static int count(Fragment fragment) {
        RecyclerView list = rows(fragment);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View row(Fragment fragment, int position) {
        RecyclerView list = rows(fragment);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
