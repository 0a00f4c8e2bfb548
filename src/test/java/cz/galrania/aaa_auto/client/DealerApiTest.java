/*
 * Exercises the app's request and response classes end to end against the dealer server. Each call
 * goes through ApiCalls.send, so it follows the RequestManager path the screens use. Every test
 * starts with the Czech market set on Request, and the market is reset to null afterwards because
 * that setting is static and would carry into other tests. The private helpers each wrap one
 * request, assert that it did not fail and unwrap the payload, so each test reads as a sequence of
 * server operations. Accounts use fresh e-mail addresses, because the server refuses to register
 * an address twice.
 */
package cz.galrania.aaa_auto.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.galrania.aaa_auto.client.request.CarBookRequest;
import cz.galrania.aaa_auto.client.request.CarLeasePaymentRequest;
import cz.galrania.aaa_auto.client.request.CarUpdateRequest;
import cz.galrania.aaa_auto.client.request.ContactMessageRequest;
import cz.galrania.aaa_auto.client.request.LangRequest;
import cz.galrania.aaa_auto.client.request.ParametricCountRequest;
import cz.galrania.aaa_auto.client.request.ParametricSearchRequest;
import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.client.request.StocksRequest;
import cz.galrania.aaa_auto.client.request.UserLoginRequest;
import cz.galrania.aaa_auto.client.request.UserLogoutRequest;
import cz.galrania.aaa_auto.client.request.UserPassRequest;
import cz.galrania.aaa_auto.client.request.UserRegisterRequest;
import cz.galrania.aaa_auto.client.request.UserRequest;
import cz.galrania.aaa_auto.client.request.UserUpdateRequest;
import cz.galrania.aaa_auto.client.response.CarBookResponse;
import cz.galrania.aaa_auto.client.response.CarLeasePaymentResponse;
import cz.galrania.aaa_auto.client.response.CarUpdateResponse;
import cz.galrania.aaa_auto.client.response.ContactMessageResponse;
import cz.galrania.aaa_auto.client.response.LangResponse;
import cz.galrania.aaa_auto.client.response.ParametricCountResponse;
import cz.galrania.aaa_auto.client.response.ParametricSearchResponse;
import cz.galrania.aaa_auto.client.response.StocksResponse;
import cz.galrania.aaa_auto.client.response.UserLoginResponse;
import cz.galrania.aaa_auto.client.response.UserLogoutResponse;
import cz.galrania.aaa_auto.client.response.UserPassResponse;
import cz.galrania.aaa_auto.client.response.UserRegisterResponse;
import cz.galrania.aaa_auto.client.response.UserResponse;
import cz.galrania.aaa_auto.client.response.UserUpdateResponse;
import cz.galrania.aaa_auto.entity.AAAMessage;
import cz.galrania.aaa_auto.entity.ApiSelectParams;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.BookCar;
import cz.galrania.aaa_auto.entity.CarLeaseParams;
import cz.galrania.aaa_auto.entity.CarParkUpdate;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.SelectSearchParams;
import cz.galrania.aaa_auto.entity.SelectSearchParamsCount;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.entity.User;
import cz.galrania.aaa_auto.entity.UserLogin;
import cz.galrania.aaa_auto.entity.UserUpdate;
import cz.galrania.aaa_auto.entity.UserUpdatePass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's requests against the replacement dealer server (stubs/server), sent through
 * RequestManager and ApiCall; the expected values come from stubs/server/data.
 */
@RunWith(RobolectricTestRunner.class)
public class DealerApiTest {

    /**
     * The phone number used for every test user, booking and contact message.
     */
    private static final String PHONE = "+420 777 000 111";

    @Before
    public void setUp() {
        // The market selects per-country data on the server; the phones, rates and prices below
        // differ between CZ and SK.
        Request.setCountry("CZ");
    }

    @After
    public void tearDown() {
        Request.setCountry(null);
    }

    @Test
    public void aMarketGetsItsOwnPhoneRateAndPrices() {
        StocksResponse stocks = ApiCalls.send(new StocksRequest());
        List<String> phones = new ArrayList<>();
        for (Stock stock : stocks.getStocks().getStocks()) {
            phones.add(stock.getCountryId() + " " + stock.getPhone());
        }
        // Both markets must appear, each with its own phone; containsAll still passes if further
        // markets are listed.
        assertTrue(phones.toString(), phones.containsAll(Arrays.asList(
                "CZ +420 800 100 200", "SK +421 800 100 200")));

        // The language and car 100001 are fetched once per market by switching the static country
        // between the calls. The prices 189900 and 7596 show that the server prices the car for
        // the market sent with the request.
        LangResponse czLang = ApiCalls.send(new LangRequest());
        SearchResultParams czCar = search(ids("100001"), 0, 0, 0).get(0);
        Request.setCountry("SK");
        LangResponse skLang = ApiCalls.send(new LangRequest());
        SearchResultParams skCar = search(ids("100001"), 0, 0, 0).get(0);
        assertEquals("from 9.3 %", czLang.getLang().getRpsnValue());
        assertEquals("from 8.2 %", skLang.getLang().getRpsnValue());
        assertEquals(189900, czCar.getPrice());
        assertEquals(7596, skCar.getPrice());
    }

    @Test
    public void searchCountsPagesSortsAndPicksCars() {
        int total = count(new ApiSelectParams());
        // An empty ApiSelectParams applies no filter, so the count covers the whole stock of 34
        // cars.
        assertEquals(34, total);
        List<String> seen = new ArrayList<>();
        int lastPrice = 0;
        List<SearchResultParams> page;
        // Pages of ten are fetched with sort 2, skipping as many cars as have been seen so far.
        // The loop stops at the first page shorter than ten: with 34 cars that is 10, 10, 10 and
        // then 4. A total that is a multiple of ten would end on one extra empty page.
        do {
            page = search(new ApiSelectParams(), 2, seen.size(), 10);
            for (SearchResultParams car : page) {
                assertFalse("pages overlap at " + car.getCarID(), seen.contains(car.getCarID()));
                seen.add(car.getCarID());
                // Sort 2 is checked against the lower of each car's cash and leasing prices.
                // lastPrice carries over between pages, so the order must also hold across page
                // boundaries.
                int price = Math.min(car.getPrice(), car.getLeasingPrice());
                assertTrue("sort 2 not ascending at " + car.getCarID(), price >= lastPrice);
                lastPrice = price;
            }
        } while (page.size() == 10);
        // Taken together, the pages must list each car exactly once and match the count.
        assertEquals(total, seen.size());

        ApiSelectParams skoda = new ApiSelectParams();
        skoda.setBrand(1);
        // Skip 0 and take 0 returned the whole filtered list here, and the count and the search
        // must agree on nine cars for brand 1.
        List<SearchResultParams> found = search(skoda, 0, 0, 0);
        assertEquals(9, count(skoda));
        assertEquals(9, found.size());
        for (SearchResultParams car : found) {
            assertEquals("Skoda", car.getBrand());
        }

        // The unknown id 999999 is dropped without an error. The known cars come back as 100003
        // and then 100020, not in the order they were asked for.
        List<SearchResultParams> picked = search(ids("100020", "100003", "999999"), 0, 0, 0);
        assertEquals(2, picked.size());
        assertEquals("100003", picked.get(0).getCarID());
        assertEquals("100020", picked.get(1).getCarID());
    }

    @Test
    public void theCarParkIsKeptForTheAccount() {
        String email = email();
        register(email, "secret1");
        String token = login(email, "secret1");
        CarParkUpdate add = new CarParkUpdate();
        add.addCarID("100001");
        add.addCarID("100002");
        // A change returns the account's whole parked list, and a request carrying only the token
        // reads that list unchanged.
        assertEquals(Arrays.asList("100001", "100002"), parked(new CarUpdateRequest(add, token)));
        assertEquals(Arrays.asList("100001", "100002"), parked(new CarUpdateRequest(token)));

        CarParkUpdate delete = new CarParkUpdate();
        delete.addDeleteID("100001");
        assertEquals(Arrays.asList("100002"), parked(new CarUpdateRequest(delete, token)));
        // A fresh login still sees the list, so the server keeps the car park for the account and
        // not only for one token.
        assertEquals(Arrays.asList("100002"), parked(new CarUpdateRequest(login(email, "secret1"))));
    }

    @Test
    public void aLargerDepositOrMoreMonthsLowerThePayment() {
        // For car 100003, a deposit of 10 over 48 months is the baseline. Raising the deposit to
        // 30, or the term to 72, must give a smaller payment.
        int base = payment(10, 48);
        assertTrue(payment(30, 48) < base);
        assertTrue(payment(10, 72) < base);
    }

    @Test
    public void anAccountIsRegisteredReadUpdatedAndLoggedOut() {
        String email = email();
        register(email, "secret1");
        // Registering the same e-mail again fails with code 10 in the status. A wrong password at
        // login fails with code 9, carried inside the user object rather than the status.
        UserRegisterResponse again = ApiCalls.send(new UserRegisterRequest(user(email, "other")));
        assertEquals(10, again.getApiStatus().getError().getCode());
        UserLoginResponse wrong = ApiCalls.send(new UserLoginRequest(new UserLogin(email, "bad")));
        assertEquals(9, wrong.getUser().getError().getCode());

        String token = login(email, "secret1");
        UserResponse me = ApiCalls.send(new UserRequest(token));
        assertEquals(email, me.getUser().getEmail());
        assertEquals("Jan", me.getUser().getFirstName());
        UserUpdateResponse update = ApiCalls.send(
                new UserUpdateRequest(new UserUpdate(email, "Petr", "Svoboda", "+420 600 000 000"), token));
        assertEquals(1, update.getApiStatus().getSuccess());
        // The update is checked by reading the user back with the same token.
        me = ApiCalls.send(new UserRequest(token));
        assertEquals("Petr", me.getUser().getFirstName());
        assertEquals("+420 600 000 000", me.getUser().getPhone());

        // A wrong current password gives code 12. After a successful change, login must succeed
        // with the new password, and login asserts that a token comes back.
        UserPassResponse badPass = ApiCalls.send(new UserPassRequest(new UserUpdatePass("nope", "secret2"), token));
        assertEquals(12, badPass.getApiStatus().getError().getCode());
        UserPassResponse pass = ApiCalls.send(new UserPassRequest(new UserUpdatePass("secret1", "secret2"), token));
        assertEquals(1, pass.getApiStatus().getSuccess());
        login(email, "secret2");

        UserLogoutResponse logout = ApiCalls.send(new UserLogoutRequest(token));
        assertEquals(1, logout.getApiStatus().getSuccess());
        // After logout the old token must no longer read the user: either the whole response is an
        // error or the user carries one.
        UserResponse after = ApiCalls.send(new UserRequest(token));
        assertTrue(after.isError() || after.getUser().getError() != null);
    }

    @Test
    public void formsNeedTheAgreement() {
        // A booking with agreement 1 and a contact message are both accepted with success 1.
        CarBookResponse booked = ApiCalls.send(new CarBookRequest(booking(1)));
        assertEquals(1, booked.getApiStatus().getSuccess());
        AAAMessage message = new AAAMessage();
        message.setUserName("Jan Novak");
        message.setPhone(PHONE);
        message.setEmail(email());
        message.setMessage("Do you buy cars?");
        ContactMessageResponse sent = ApiCalls.send(new ContactMessageRequest(message));
        assertEquals(1, sent.getApiStatus().getSuccess());

        // The explicit type argument is needed because a chained call gives send no target type,
        // so T would otherwise be inferred as Response. With agreement 0 the same booking is
        // refused with success 0 and an error.
        ApiStatus refused = ApiCalls.<CarBookResponse>send(new CarBookRequest(booking(0))).getApiStatus();
        assertEquals(0, refused.getSuccess());
        assertNotNull(refused.getError());
    }

    private static String email() {
        // nanoTime makes each address different from those used earlier against the same server,
        // so registration does not hit the duplicate refusal.
        return "t" + System.nanoTime() + "@example.com";
    }

    private static User user(String email, String password) {
        return new User(email, "Jan", "Novak", password, PHONE, 0, 1);
    }

    private static void register(String email, String password) {
        UserRegisterResponse response = ApiCalls.send(new UserRegisterRequest(user(email, password)));
        assertEquals(1, response.getApiStatus().getSuccess());
    }

    private static String login(String email, String password) {
        UserLoginResponse response = ApiCalls.send(new UserLoginRequest(new UserLogin(email, password)));
        // A usable login has no error on the user and does carry a token, which the token-based
        // requests need.
        assertNull(response.getUser().getError());
        assertNotNull(response.getUser().getToken());
        return response.getUser().getToken();
    }

    private static ApiSelectParams ids(String... ids) {
        ApiSelectParams params = new ApiSelectParams();
        params.setCarIds(new ArrayList<>(Arrays.asList(ids)));
        return params;
    }

    private static int count(ApiSelectParams params) {
        SelectSearchParamsCount query = new SelectSearchParamsCount();
        query.setSelectParams(params);
        ParametricCountResponse response = ApiCalls.send(new ParametricCountRequest(query));
        assertFalse(response.isError());
        return response.getCarCount().getCount();
    }

    /**
     * Sort, skip and take are passed through as given; the tests use 0, 0, 0 to get the whole
     * filtered result.
     */
    private static List<SearchResultParams> search(ApiSelectParams params, int sort, int skip, int take) {
        SelectSearchParams query = new SelectSearchParams();
        query.setSelectParams(params);
        query.setSort(sort);
        query.setSkip(skip);
        query.setTake(take);
        ParametricSearchResponse response = ApiCalls.send(new ParametricSearchRequest(query));
        assertFalse(response.isError());
        return response.getSearchResults().getParams();
    }

    private static List<String> parked(CarUpdateRequest request) {
        CarUpdateResponse response = ApiCalls.send(request);
        assertFalse(response.isError());
        // Returns the parked ids as the server lists them after applying the request.
        return response.getCarIds().getResults();
    }

    private static int payment(int deposit, int months) {
        CarLeaseParams params = new CarLeaseParams();
        params.setCarId(100003);
        params.setDeposit(deposit);
        // The term in months goes into the field named payment, and the deposit into its own
        // field.
        params.setPayment(months);
        CarLeasePaymentResponse response = ApiCalls.send(new CarLeasePaymentRequest(params));
        assertFalse(response.isError());
        return response.getCarLeasePayment().getPayment();
    }

    private static BookCar booking(int agree) {
        // Every value except the agreement, the last argument, is fixed, so the accepted and
        // refused bookings differ only in it.
        return new BookCar(100003, "Jan Novak", PHONE, email(), "Can I see it tomorrow?", 0, agree);
    }
}
