/*
 * Operations for switching a payment screen among form, error, saved-card and no-card views.
 */
package app.parking.ui;

public interface PaymentScreen
{
    void showForm();
    void hideProgress();
    void showError();
    void showSavedCard();
    String getCardNumber();
    void showNoCard();
    void erroAoConsultarTicket();
}
